/*
 * Holds a screenshot's cloudinary_id and url, and builds two image addresses from the id alone,
 * one per size token, each ending in ".jpg"; the stored url plays no part in them.
 */
package com.fenritra.gamingreminder.model;

import java.io.Serializable;

public class Screenshot implements Serializable {

    private String cloudinary_id;

    private String url;

    public String getCloudinary_id() {
        return cloudinary_id;
    }

    public void setCloudinary_id(String cloudinary_id) {
        this.cloudinary_id = cloudinary_id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * If cloudinary_id is null, string concatenation puts the text "null" into the path.
     */
    public String getHugeScreenshot() {
        return "https://images.igdb.com/igdb/image/upload/t_screenshot_huge/" + cloudinary_id + ".jpg";
    }

    public String getBigScreenshot() {
        return "https://images.igdb.com/igdb/image/upload/t_screenshot_big/" + cloudinary_id + ".jpg";
    }


}
