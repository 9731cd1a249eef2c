package com.fenritra.gamingreminder.data.repository;

import com.fenritra.gamingreminder.data.mapper.ReleasesMapper;
import com.fenritra.gamingreminder.model.Release;
import com.fenritra.gamingreminder.util.SharedPrefManager;

import java.util.ArrayList;

/**
 * Repository that gets members filtered result of upcoming releases.
 * - ReleaseRepository inherits from FirebaseDatabaseRepository
 *
 */
public class ReleasesRepository extends FirebaseDatabaseRepository<Release> {

    /**
     * The region goes through SharedPrefManager.getRegionToFilter first. Platforms must not be
     * null, as addReleaseListener reads its size.
     */
    public ReleasesRepository(String region, String monthFilter, ArrayList<Integer> platforms) {
        super(new ReleasesMapper(), SharedPrefManager.getRegionToFilter(region), monthFilter, platforms);
    }

}
