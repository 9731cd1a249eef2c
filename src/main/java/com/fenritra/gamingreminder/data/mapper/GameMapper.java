/*
 * Builds a Game model from a GameEntity field by field. The numeric category becomes a label, and
 * each optional nested list (genres, companies, screenshots, websites, videos, release dates) is
 * copied into the model's own lists; any list that is null is skipped.
 */
package com.fenritra.gamingreminder.data.mapper;

import com.fenritra.gamingreminder.data.entity.CompanyEntity;
import com.fenritra.gamingreminder.data.entity.GameEntity;
import com.fenritra.gamingreminder.data.entity.GenreEntity;
import com.fenritra.gamingreminder.data.entity.ImageEntity;
import com.fenritra.gamingreminder.data.entity.InvolvedCompany;
import com.fenritra.gamingreminder.data.entity.ReleaseDateEntity;
import com.fenritra.gamingreminder.data.entity.VideoEntity;
import com.fenritra.gamingreminder.data.entity.WebsiteEntity;
import com.fenritra.gamingreminder.model.Company;
import com.fenritra.gamingreminder.model.Cover;
import com.fenritra.gamingreminder.model.Game;
import com.fenritra.gamingreminder.model.Genre;
import com.fenritra.gamingreminder.model.ReleaseDate;
import com.fenritra.gamingreminder.model.Screenshot;
import com.fenritra.gamingreminder.model.Video;
import com.fenritra.gamingreminder.model.Website;

public class GameMapper extends FirebaseMapper<GameEntity, Game> {

    @Override
    public Game map(GameEntity from) {

        Game to = new Game();

        to.setId(from.getId());
        to.setName(from.getName());
        // Timestamps are multiplied by 1000 as long, so 1500000000 becomes 1500000000000; the L
        // suffix keeps the product from overflowing int.
        to.setFirstReleaseDate(from.getFirst_release_date() * 1000L);
        to.setPlatforms(from.getPlatforms());
        String category = "";
        // Codes 0 to 4 get a label; any other code leaves the category as the empty string.
        switch (from.getCategory()){
            case 0: category = "Main game";
                break;
            case 1: category = "DLC / Addon";
                break;
            case 2: category = "Expansion";
                break;
            case 3: category = "Bundle";
                break;
            case 4: category = "Standalone expansion";
                break;
        }
        to.setCategory(category);
        to.setSummary(from.getSummary());
        // updatedAt uses the same scaling as the first release date.
        to.setUpdatedAt(from.getUpdated_at() * 1000L);

        // Any nested list may be absent from the entity; a null list leaves the matching model
        // list untouched rather than failing.
        if(from.getGenres() != null)
            for (GenreEntity genreEntity : from.getGenres()) {
                Genre genre = new Genre();
                genre.setId(genreEntity.getId());
                genre.setName(genreEntity.getName());
                to.getGenres().add(genre);
            }

        if(from.getInvolved_companies() != null)
            for (InvolvedCompany involvedCompanyEntity : from.getInvolved_companies()) {

                // Each involved entry gets one Company object, which its two flags add to
                // developers, publishers, both or neither.
                Company company = new Company();
                CompanyEntity companyEntity = involvedCompanyEntity.getCompany();

                company.setId(companyEntity.getId());
                company.setName(companyEntity.getName());

                // The logo is optional; without it the company keeps no cover.
                if(companyEntity.getLogo() != null) {
                    Cover cover = new Cover();
                    cover.setImage_id(companyEntity.getLogo().getImage_id());
                    company.setLogo(cover);
                }

                if (involvedCompanyEntity.isDeveloper())
                    to.getDevelopers().add(company);

                if (involvedCompanyEntity.isPublisher())
                    to.getPublishers().add(company);
            }

        // Screenshots keep only the image id, stored as the model's cloudinary id.
        if(from.getScreenshots() != null)
            for (ImageEntity imageEntity : from.getScreenshots()) {
                Screenshot screenshot = new Screenshot();
                screenshot.setCloudinary_id(imageEntity.getImage_id());
                to.getScreenshots().add(screenshot);
            }

        if(from.getWebsites() != null)
            for(WebsiteEntity websiteEntity : from.getWebsites()){
                Website website = new Website();
                website.setCategory(websiteEntity.getCategory());
                website.setUrl(websiteEntity.getUrl());
                to.getWebsites().add(website);
            }

        if(from.getVideos() != null)
            for(VideoEntity videoEntity : from.getVideos()){
                Video video = new Video();
                video.setName(videoEntity.getName());
                video.setVideoID(videoEntity.getVideo_id());
                // The thumbnail address is built from the video id read back from the model just
                // set, so it matches the stored id.
                video.setThumbnailImage("https://img.youtube.com/vi/"+video.getVideoID()+"/sddefault.jpg");
                to.getVideos().add(video);
            }

        if(from.getRelease_dates() != null)
            for(ReleaseDateEntity releaseDateEntity : from.getRelease_dates()){
                ReleaseDate releaseDate = new ReleaseDate();
                // Each release date is scaled the same way as the game's own timestamps, while the
                // human text, month, year, platform and region are copied as they are.
                releaseDate.setDate(releaseDateEntity.getDate() * 1000L);
                releaseDate.setHuman(releaseDateEntity.getHuman());
                releaseDate.setM(releaseDateEntity.getM());
                releaseDate.setY(releaseDateEntity.getY());
                releaseDate.setPlatform(releaseDateEntity.getPlatform());
                releaseDate.setRegion(releaseDateEntity.getRegion());
                to.getReleaseDates().add(releaseDate);
            }

        return to;
    }
}
