package com.fenritra.gamingreminder.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The hype node of one release in the Realtime Database. stars maps each user id that hyped the
 * release to true; it starts as an empty map, never null.
 */
public class Post {

    private int starCount;
    // Seconds since the epoch.
    private long date;
    private Release release;
    private Map<String, Boolean> stars = new HashMap<>();

    public int getStarCount() {
        return starCount;
    }

    public void setStarCount(int starCount) {
        this.starCount = starCount;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public Release getRelease() {
        return release;
    }

    public void setRelease(Release release) {
        this.release = release;
    }

    public Map<String, Boolean> getStars() {
        return stars;
    }

    public void setStars(Map<String, Boolean> stars) {
        this.stars = stars;
    }
}
