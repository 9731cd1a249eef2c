package com.fenritra.gamingreminder.data.entity;

/**
 * Plain bean filled by property name from stored documents, so the names follow the stored
 * fields and the implicit no-arg constructor must stay.
 */
public class GameReleaseEntity {

    private long id;
    private String name;
    private ImageEntity cover;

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

    public ImageEntity getCover() {
        return cover;
    }

    public void setCover(ImageEntity cover) {
        this.cover = cover;
    }
}
