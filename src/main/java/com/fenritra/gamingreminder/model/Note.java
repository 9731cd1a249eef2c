/*
 * Holds the note text and preorder flag a user keeps for one release. It is linked to that release
 * only by releaseId, not by a Release object. Being Serializable, a whole Note can be put in a
 * Bundle or intent extra.
 */
package com.fenritra.gamingreminder.model;

import java.io.Serializable;

/**
 * A user's note on a favorite release. preordered is 1 when set, 0 otherwise.
 */
public class Note implements Serializable {

    private long releaseId;
    private String text;
    private int preordered;

    public long getReleaseId() {
        return releaseId;
    }

    public void setReleaseId(long releaseId) {
        this.releaseId = releaseId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getPreordered() {
        return preordered;
    }

    public void setPreordered(int preordered) {
        this.preordered = preordered;
    }
}
