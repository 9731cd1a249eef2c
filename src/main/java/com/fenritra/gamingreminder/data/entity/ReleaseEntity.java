package com.fenritra.gamingreminder.data.entity;

import java.util.List;

/**
 * Plain bean filled by property name from stored documents, so the names follow the stored
 * fields and the implicit no-arg constructor must stay.
 */
public class ReleaseEntity {

    private long id;
    // date and updated_at are in seconds; the mapper scales them to milliseconds.
    private long date;
    private String human;
    private List<Integer> platforms;
    private int region;
    private int y;
    private int m;
    private long updated_at;
    private GameReleaseEntity game;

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

    public List<Integer> getPlatforms() {
        return platforms;
    }

    public void setPlatforms(List<Integer> platforms) {
        this.platforms = platforms;
    }

    public int getRegion() {
        return region;
    }

    public void setRegion(int region) {
        this.region = region;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getM() {
        return m;
    }

    public void setM(int m) {
        this.m = m;
    }

    public long getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(long updated_at) {
        this.updated_at = updated_at;
    }

    public GameReleaseEntity getGame() {
        return game;
    }

    public void setGame(GameReleaseEntity game) {
        this.game = game;
    }
}
