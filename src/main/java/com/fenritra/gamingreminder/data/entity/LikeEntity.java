/*
 * Plain data holder with a star count, a long date and a release entity; TrendingMapper reads it
 * to build a Like model.
 */
package com.fenritra.gamingreminder.data.entity;

public class LikeEntity {

    private int starCount;
    private long date;
    private ReleaseEntity release;

    public long getDate() {
        return date;
    }

    public int getStarCount() {
        return starCount;
    }

    public void setStarCount(int starCount) {
        this.starCount = starCount;
    }

    public ReleaseEntity getRelease() {
        return release;
    }

    public void setRelease(ReleaseEntity release) {
        this.release = release;
    }

    public void setDate(long date) {
        this.date = date;
    }
}
