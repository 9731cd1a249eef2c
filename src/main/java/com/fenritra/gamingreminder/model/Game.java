/*
 * App-side model of one game with full details, built from GameEntity and shown in the game page
 * tabs. It is Serializable, so a whole Game can travel in an intent extra, as GamePageActivity
 * reads under "SearchedGame". Scalar fields have setters. The lists other than platforms have only
 * getters, so callers add to the returned list rather than replacing it.
 */
package com.fenritra.gamingreminder.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Full game details. The lists start empty, never null, and are filled through their getters.
 */
public class Game implements Serializable {

    private long id;
    private String name;
    // Milliseconds since the epoch.
    private long firstReleaseDate;
    /**
     * Unlike the other lists this one has no initializer and has a setter, so it is null until
     * set.
     */
    private List<Integer> platforms;
    /**
     * Kept as text, while GameEntity holds category as an int.
     */
    private String category;
    private String summary;
    /**
     * Milliseconds after mapping, scaled from the seconds held in GameEntity.
     */
    private long updatedAt;
    private Cover cover;
    private List<Genre> genres = new ArrayList<>();
    /**
     * Developers and publishers use the same Company type, so a company flagged as both can appear
     * in each list.
     */
    private List<Company> developers = new ArrayList<>();
    private List<Company> publishers = new ArrayList<>();
    private List<Screenshot> screenshots = new ArrayList<>();
    private List<Website> websites = new ArrayList<>();
    private List<Video> videos = new ArrayList<>();
    private List<ReleaseDate> releaseDates = new ArrayList<>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getFirstReleaseDate() {
        return firstReleaseDate;
    }

    public void setFirstReleaseDate(long firstReleaseDate) {
        this.firstReleaseDate = firstReleaseDate;
    }

    public List<Integer> getPlatforms() {
        return platforms;
    }

    public void setPlatforms(List<Integer> platforms) {
        this.platforms = platforms;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Cover getCover() {
        return cover;
    }

    public List<Genre> getGenres() {
        return genres;
    }

    public List<Company> getDevelopers() {
        return developers;
    }

    public List<Company> getPublishers() {
        return publishers;
    }

    public List<Screenshot> getScreenshots() {
        return screenshots;
    }

    public List<Website> getWebsites() {
        return websites;
    }

    public List<Video> getVideos() {
        return videos;
    }

    public List<ReleaseDate> getReleaseDates() {
        return releaseDates;
    }
}
