/*
 * Pairs a release id and its star count with the release, and orders likes by star count.
 */
package com.fenritra.gamingreminder.model;

import android.support.annotation.NonNull;

public class Like implements Comparable<Like>{
    private long releaseID;
    private int starCount;
    private Release release;

    public long getReleaseID() {
        return releaseID;
    }

    public void setReleaseID(long releaseID) {
        this.releaseID = releaseID;
    }

    public int getStarCount() {
        return starCount;
    }

    public void setStarCount(int starCount) {
        this.starCount = starCount;
    }

    public Release getRelease() {
        return release;
    }

    public void setRelease(Release release) {
        this.release = release;
    }

    @Override
    public int compareTo(@NonNull Like like) {
        return like.getStarCount() - this.getStarCount();
    }
}
