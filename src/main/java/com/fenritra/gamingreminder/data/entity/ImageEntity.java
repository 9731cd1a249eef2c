package com.fenritra.gamingreminder.data.entity;

/**
 * Plain bean filled by property name from stored documents, so the names follow the stored
 * fields and the implicit no-arg constructor must stay.
 */
public class ImageEntity {

    private String image_id;

    public String getImage_id() {
        return image_id;
    }

    public void setImage_id(String image_id) {
        this.image_id = image_id;
    }
}
