/*
 * Holds a cover image id and turns it into image addresses at two sizes, medium and 1080p.
 */
package com.fenritra.gamingreminder.model;

import com.google.firebase.database.Exclude;

import java.io.Serializable;

public class Cover implements Serializable {
    private String image_id;

    /**
     * Derived values are excluded from Firebase mapping. A null id yields an empty string, which
     * FavoriteHolder tests with isEmpty before loading.
     */
    @Exclude
    public String getMedCoverImage(){
        if(image_id != null) {
            return "https://images.igdb.com/igdb/image/upload/t_cover_med_2x/" + this.image_id + ".jpg";
        }
        return "";
    }

    @Exclude
    public String get1080pCoverImage(){
        if (image_id != null){
            return "https://images.igdb.com/igdb/image/upload/t_1080p/"+ this.image_id + ".jpg";
        }
        return "";
    }

    public String getImage_id() {
        return image_id;
    }

    public void setImage_id(String image_id) {
        this.image_id = image_id;
    }
}
