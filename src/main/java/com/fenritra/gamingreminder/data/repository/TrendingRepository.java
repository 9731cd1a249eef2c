package com.fenritra.gamingreminder.data.repository;

import com.fenritra.gamingreminder.data.mapper.TrendingMapper;
import com.fenritra.gamingreminder.model.Like;
import com.fenritra.gamingreminder.util.SharedPrefManager;

/**
 * Repository that gets the top 25 most liked Releases for member's region
 * - TrendingRepository inherits from FirebaseDatabaseRepository
 *
 */
public class TrendingRepository extends FirebaseDatabaseRepository<Like> {

    /**
     * Uses the Realtime Database constructor, so addTrendingListener is the only listener method
     * this instance can run.
     */
    public TrendingRepository(String region) {
        super(new TrendingMapper(), SharedPrefManager.getRegionToFilter(region));
    }
}
