package com.fenritra.gamingreminder.model;

import java.io.Serializable;

/**
 * A developer or publisher. type and releaseId are set only when the company is stored with a
 * favorite release.
 */
public class Company implements Serializable {

    private long id;
    private String name;
    private String type;
    private long releaseId;
    private Cover logo;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getReleaseId() {
        return releaseId;
    }

    public void setReleaseId(long releaseId) {
        this.releaseId = releaseId;
    }

    public void setLogo(Cover logo) {
        this.logo = logo;
    }
}
