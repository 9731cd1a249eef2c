/*
 * Holds one game in its stored shape, before the mapper turns it into the Game model that screens
 * use. Most fields are scalars. Nested data arrives as lists of other entity beans, except
 * platforms, which stays a list of plain integer ids. Each list field is null until its setter
 * runs.
 */
package com.fenritra.gamingreminder.data.entity;

import java.util.List;

/**
 * Plain bean filled by property name from stored documents, so the names follow the stored
 * fields and the implicit no-arg constructor must stay.
 */
public class GameEntity {

    private long id;
    private String name;
    // first_release_date and updated_at are in seconds; the mapper scales them to milliseconds.
    private long first_release_date;
    /**
     * Platform ids only, with no platform objects attached.
     */
    private List<Integer> platforms;
    /**
     * An int code here, while Game keeps category as a String, so the mapper has to convert it.
     */
    private int category;
    private String summary;
    private long updated_at;
    private List<GenreEntity> genres;
    /**
     * Each entry carries developer and publisher flags, and one company may have both set. Game
     * instead keeps separate developers and publishers lists.
     */
    private List<InvolvedCompany> involved_companies;
    /**
     * Each screenshot holds only an image id, not a full image URL.
     */
    private List<ImageEntity> screenshots;
    private List<WebsiteEntity> websites;
    private List<VideoEntity> videos;
    /**
     * Dates per platform and region, each with its own timestamp in seconds.
     */
    private List<ReleaseDateEntity> release_dates;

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

    /**
     * The underscore in the accessor name must stay so the property name matches the stored key
     * first_release_date.
     */
    public long getFirst_release_date() {
        return first_release_date;
    }

    public void setFirst_release_date(long first_release_date) {
        this.first_release_date = first_release_date;
    }

    public List<Integer> getPlatforms() {
        return platforms;
    }

    public void setPlatforms(List<Integer> platforms) {
        this.platforms = platforms;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * Same rule as above: the accessor name must match the stored key updated_at.
     */
    public long getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(long updated_at) {
        this.updated_at = updated_at;
    }

    public List<GenreEntity> getGenres() {
        return genres;
    }

    public void setGenres(List<GenreEntity> genres) {
        this.genres = genres;
    }

    public List<InvolvedCompany> getInvolved_companies() {
        return involved_companies;
    }

    public void setInvolved_companies(List<InvolvedCompany> involved_companies) {
        this.involved_companies = involved_companies;
    }

    public List<ImageEntity> getScreenshots() {
        return screenshots;
    }

    public void setScreenshots(List<ImageEntity> screenshots) {
        this.screenshots = screenshots;
    }

    public List<WebsiteEntity> getWebsites() {
        return websites;
    }

    public void setWebsites(List<WebsiteEntity> websites) {
        this.websites = websites;
    }

    public List<VideoEntity> getVideos() {
        return videos;
    }

    public void setVideos(List<VideoEntity> videos) {
        this.videos = videos;
    }

    public List<ReleaseDateEntity> getRelease_dates() {
        return release_dates;
    }

    public void setRelease_dates(List<ReleaseDateEntity> release_dates) {
        this.release_dates = release_dates;
    }
}
