/*
 * Lighter view of a game carried inside each Release: its id, name, cover and companies. It is
 * Serializable like Release, so it travels along in the "UpcomingRelease" extra.
 */
package com.fenritra.gamingreminder.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The game attached to a release. developers and publishers start empty, so a stored game
 * without companies reads back with empty lists.
 */
public class GameRelease implements Serializable {

    private long id;
    private String name;
    private Cover cover;
    /**
     * Declared as ArrayList rather than List, so the field type itself is Serializable. The
     * setters replace the whole list, and a null passed in replaces the empty default.
     */
    private ArrayList<Company> developers = new ArrayList<>();
    private ArrayList<Company> publishers = new ArrayList<>();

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

    public Cover getCover() {
        return cover;
    }

    public void setCover(Cover cover) {
        this.cover = cover;
    }

    public ArrayList<Company> getDevelopers() {
        return developers;
    }

    public void setDevelopers(ArrayList<Company> developers) {
        this.developers = developers;
    }

    public ArrayList<Company> getPublishers() {
        return publishers;
    }

    public void setPublishers(ArrayList<Company> publishers) {
        this.publishers = publishers;
    }
}
