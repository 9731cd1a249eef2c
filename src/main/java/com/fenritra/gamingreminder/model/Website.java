/*
 * Models a website link as a numeric category and a url, and maps the category to a drawable
 * resource and to a display label through two independent switches. The two maps don't cover the
 * same ids. Category 1 gets a label but the generic logo. Category 7, and any id without a case,
 * gets the generic logo and an empty label.
 */
package com.fenritra.gamingreminder.model;

import com.fenritra.gamingreminder.R;

import java.io.Serializable;

public class Website implements Serializable {

    /*  1 official site  6 twitch   12 android
        2 wiki site      8 instagram
        3 wiki site      9 youtube
        4 facebook       10 iphone
        5 twitter        11 iphone    13 steam  */
    private int category;

    private String url;

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Both 10 and 11 resolve to the same apple drawable. Every id without a case, 1 included,
     * falls to R.drawable.website, so a drawable id is returned for any category.
     */
    public int getWebsiteLogo() {
        int resId;
        switch (category) {
            case 2: resId = R.drawable.wikia;
                break;
            case 3: resId = R.drawable.wikipedia;
                break;
            case 4: resId = R.drawable.facebook;
                break;
            case 5: resId = R.drawable.twitter;
                break;
            case 6: resId = R.drawable.twitch;
                break;
            case 8: resId = R.drawable.instagram;
                break;
            case 9: resId = R.drawable.youtube;
                break;
            case 10: resId = R.drawable.apple;
                break;
            case 11: resId = R.drawable.apple;
                break;
            case 12: resId = R.drawable.android;
                break;
            case 13: resId = R.drawable.steam;
                break;
            default: resId = R.drawable.website;
                break;
        }
        return resId;
    }

    /**
     * Starts from the empty string, so an unmatched category such as 7 returns "" rather than
     * null. Ids 10 and 11 both give "iPhone".
     */
    public String getWebsiteName() {
        String result = "";
        switch (category) {
            case 1: result = "Official";
                break;
            case 2: result = "Wikia";
                break;
            case 3: result = "Wikipedia";
                break;
            case 4: result = "Facebook";
                break;
            case 5: result = "Twitter";
                break;
            case 6: result = "Twitch";
                break;
            case 8: result = "Instagram";
                break;
            case 9: result = "YouTube";
                break;
            case 10: result = "iPhone";
                break;
            case 11: result = "iPhone";
                break;
            case 12: result = "Android";
                break;
            case 13: result = "Steam";
                break;
        }
        return result;
    }

}
