/*
 * Converts a ReleaseEntity into a Release model, scaling its timestamps and copying the nested
 * game and cover only when they are present.
 */
package com.fenritra.gamingreminder.data.mapper;

import com.fenritra.gamingreminder.data.entity.GameReleaseEntity;
import com.fenritra.gamingreminder.data.entity.ReleaseEntity;
import com.fenritra.gamingreminder.model.Cover;
import com.fenritra.gamingreminder.model.GameRelease;
import com.fenritra.gamingreminder.model.Release;

public class ReleasesMapper extends FirebaseMapper<ReleaseEntity, Release> {

    @Override
    public Release map(ReleaseEntity from) {
        Release to = new Release();

        // The date and updated-at values are multiplied by 1000 as long, so 1600000000 becomes
        // 1600000000000.
        to.setDate(from.getDate() * 1000L);
        to.setHuman(from.getHuman());
        to.setId(from.getId());
        to.setPlatforms(from.getPlatforms());
        to.setRegion(from.getRegion());
        to.setY(from.getY());
        to.setM(from.getM());
        to.setUpdatedAt(from.getUpdated_at() * 1000L);

        GameReleaseEntity gameReleaseEntity = from.getGame();

        // Without a game entity the release keeps no game; with one, a cover is attached only if
        // the entity has one.
        if(gameReleaseEntity != null) {
            GameRelease gameRelease = new GameRelease();
            gameRelease.setName(gameReleaseEntity.getName());
            gameRelease.setId(gameReleaseEntity.getId());

            if(gameReleaseEntity.getCover() != null){
                Cover cover = new Cover();
                cover.setImage_id(gameReleaseEntity.getCover().getImage_id());
                gameRelease.setCover(cover);
            }

            to.setGame(gameRelease);
        }

        return to;
    }
}
