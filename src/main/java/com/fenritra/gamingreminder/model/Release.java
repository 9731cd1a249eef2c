package com.fenritra.gamingreminder.model;

import android.support.annotation.NonNull;

import com.google.firebase.database.Exclude;

import java.io.Serializable;
import java.util.List;

/**
 * Ordered by date, earliest first.
 */
public class Release implements Serializable, Comparable<Release> {

    private long id;
    // Milliseconds since the epoch.
    private long date;
    private String human;
    private int m;
    private int y;
    private int region;
    private List<Integer> platforms;
    private long updatedAt;
    private GameRelease game;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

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

    public int getRegion() {
        return region;
    }

    public void setRegion(int region) {
        this.region = region;
    }

    public List<Integer> getPlatforms() {
        return platforms;
    }

    public void setPlatforms(List<Integer> platforms) {
        this.platforms = platforms;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public GameRelease getGame() {
        return game;
    }

    public void setGame(GameRelease game) {
        this.game = game;
    }

    /**
     * Platforms as a JSON array without spaces, e.g. "[6,48]"; a null or empty list gives "[]".
     * This is the text the favorites table stores and its readers parse back. Excluded so
     * Firebase does not store the derived value as a field.
     */
    @Exclude
    public String getPlatformJsonArray() {
        StringBuilder json = new StringBuilder("[");
        if (platforms != null) {
            for (int i = 0; i < platforms.size(); i++) {
                if (i > 0) {
                    json.append(',');
                }
                json.append(platforms.get(i));
            }
        }
        return json.append(']').toString();
    }

    @Override
    public int compareTo(@NonNull Release release) {
        return Long.compare(this.date, release.getDate());
    }
}
