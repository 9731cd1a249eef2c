package com.fenritra.gamingreminder.model;

/**
 * One reminder for a release. type is the display text of the alarm kind, e.g. "On release
 * date"; date is when it fires, in milliseconds since the epoch.
 */
public class Alarm {

    private long releaseID;
    private String type;
    private long date;
    private long gameId;
    private String gameName;

    public long getReleaseID() {
        return releaseID;
    }

    public void setReleaseID(long releaseID) {
        this.releaseID = releaseID;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getGameId() {
        return gameId;
    }

    public void setGameId(long gameId) {
        this.gameId = gameId;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }
}
