/*
 * Serializable holder that pairs a list of _Release favorites with a lastUpdatedOn long. The
 * fields are public, so callers can reach the same state with or without the accessors.
 */
package com.fenritra.gamingreminder.model;

import com.fenritra.gamingreminder.model.db._Release;

import java.io.Serializable;
import java.util.List;

public class UserFavoritesDB implements Serializable {

    public List<_Release> favorites;

    public long lastUpdatedOn;

    public long getLastUpdatedOn() {
        return lastUpdatedOn;
    }

    public void setLastUpdatedOn(long lastUpdatedOn) {
        this.lastUpdatedOn = lastUpdatedOn;
    }

    public List<_Release> getFavorites() {
        return favorites;
    }

    public void setFavorites(List<_Release> favorites) {
        this.favorites = favorites;
    }

}
