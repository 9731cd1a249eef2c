/*
 * Converts a LikeEntity into a Like model, delegating the nested release to a fresh ReleasesMapper
 * and storing its id separately; a null release leaves both unset.
 */
package com.fenritra.gamingreminder.data.mapper;

import com.fenritra.gamingreminder.data.entity.LikeEntity;
import com.fenritra.gamingreminder.model.Like;
import com.fenritra.gamingreminder.model.Release;

public class TrendingMapper extends FirebaseMapper<LikeEntity, Like> {
    @Override
    public Like map(LikeEntity from) {
        Like to = new Like();

        to.setStarCount(from.getStarCount());

        if(from.getRelease() != null){
            Release release = new ReleasesMapper().map(from.getRelease());
            to.setRelease(release);
            to.setReleaseID(release.getId());
        }

        return to;
    }
}
