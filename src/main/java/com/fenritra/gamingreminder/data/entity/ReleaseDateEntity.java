package com.fenritra.gamingreminder.data.entity;

/**
 * Plain bean filled by property name from stored documents, so the names follow the stored
 * fields and the implicit no-arg constructor must stay.
 */
public class ReleaseDateEntity {

    // Seconds since the epoch; the mapper scales it to milliseconds.
    private long date;
    private String human;
    private int m;
    private int y;
    private int platform;
    private int region;

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getHuman() {
        return human;
    }

    public void setHuman(String human) {
        this.human = human;
    }

    public int getM() {
        return m;
    }

    public void setM(int m) {
        this.m = m;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public int getRegion() {
        return region;
    }

    public void setRegion(int region) {
        this.region = region;
    }
}
