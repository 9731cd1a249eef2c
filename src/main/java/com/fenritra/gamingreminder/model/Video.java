/*
 * Holds one video's name, ID and thumbnail image as plain strings behind getters and setters. It
 * implements Serializable, so Java serialization can write it whole, and each field stays null
 * until it is set.
 */
package com.fenritra.gamingreminder.model;

import java.io.Serializable;

public class Video implements Serializable {

    private String name;
    private String videoID;
    private String thumbnailImage;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVideoID() {
        return videoID;
    }

    public void setVideoID(String videoID) {
        this.videoID = videoID;
    }

    public String getThumbnailImage() {
        return thumbnailImage;
    }

    public void setThumbnailImage(String thumbnailImage) {
        this.thumbnailImage = thumbnailImage;
    }
}
