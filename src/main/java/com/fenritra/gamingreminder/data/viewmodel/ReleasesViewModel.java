package com.fenritra.gamingreminder.data.viewmodel;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.util.Log;

import com.fenritra.gamingreminder.data.repository.FirebaseDatabaseRepository;
import com.fenritra.gamingreminder.data.repository.ReleasesRepository;
import com.fenritra.gamingreminder.model.Release;
import com.fenritra.gamingreminder.util.SharedPrefManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * View Model that extends ViewModel
 * - Serves upcoming releases as LiveData, filtered by month, region and platforms
 *
 */
public class ReleasesViewModel extends ViewModel {

    public static final String TAG = ReleasesViewModel.class.getSimpleName();
    // HashMap of realtime live observable variables keyed by month filter
    private HashMap<String, MutableLiveData<List<Release>>> upcomingReleasesListMap;
    // Member's selected platforms
    private ArrayList<Integer> platforms;
    // Instance of Releases Repository to pull event data
    private ReleasesRepository releasesRepository;
    // Region type to pull events by
    private String region;
    // Tells us if the platform or region menu preferences are updated
    private boolean isPlatformsOrRegionUpdated;

    // Default Constructor
    public ReleasesViewModel() {
        // Instantiate member's field
        this.upcomingReleasesListMap = new HashMap<>();
        // Region is read here and again only in updateAllReleasesList. Platforms are re-read on
        // every getUpcomingReleases call.
        this.isPlatformsOrRegionUpdated = false;
        this.region = SharedPrefManager.read("region_new", "North America");
        this.platforms = SharedPrefManager.read("my_platforms_new");
    }

    /**
     * Method that gets upcoming releases based on input date filter
     *
     * @param monthFilterString Date filter base of string syntax of value-value
     * @return MutableLiveData<List<Release>> an upcoming release list live data observer
     */
    public MutableLiveData<List<Release>> getUpcomingReleases(String monthFilterString) {

        // Refresh member's platform preferences
        this.platforms = SharedPrefManager.read("my_platforms_new");

        // Check if live data for this key doesn't exist yet
        if (this.upcomingReleasesListMap.get(monthFilterString) == null) {
            // Add mapping to HashMap
            this.upcomingReleasesListMap.put(monthFilterString, new MutableLiveData<List<Release>>());
            // The entry goes in before loading because both callbacks look up the LiveData by this
            // key.
            this.loadReleases(monthFilterString);
        // If HashMap key is already existing
        }
        else if (this.upcomingReleasesListMap.containsKey(monthFilterString) &&
                 (this.upcomingReleasesListMap.get(monthFilterString) == null || this.isPlatformsOrRegionUpdated)) {
            // A key already present reloads only while updateAllReleasesList has the flag set.
            // Otherwise the cached LiveData is returned as it is.
            this.loadReleases(monthFilterString);
        }

        return this.upcomingReleasesListMap.get(monthFilterString);
    }

    /**
     * Method that loads MutableLiveData Release data through a ReleasesRepository
     *
     * @param monthFilterString Date filter based of string syntax of value-value
     */
    public void loadReleases(final String monthFilterString) {

        // The repository takes region and platforms as they are now, so later preference changes
        // need another load.
        this.releasesRepository = new ReleasesRepository(this.region, monthFilterString, this.platforms);
        this.releasesRepository.addReleaseListener(new FirebaseDatabaseRepository.FirebaseDatabaseListRepositoryCallback<Release>() {
            @Override
            public void onSuccess(List<Release> list) {
                // Only Sort if more than 1 platform is selected
                if (ReleasesViewModel.this.platforms.size() > 1) {
                    // Only the multi-platform path runs queries without a date order. The other
                    // paths arrive from queries already ordered by date.
                    Collections.sort(list);
                }
                ReleasesViewModel.this.upcomingReleasesListMap.get(monthFilterString).setValue(list);
            }

            @Override
            public void onError(Exception e) {
                Log.e(TAG, e.getMessage());
                ReleasesViewModel.this.upcomingReleasesListMap.get(monthFilterString).setValue(null);
            }

        });
    }

    /**
     * Method that reloads all lists on the HashMap.
     * Used only if preferences (Region/Platforms) have been updated
     *
     * @param isPlatformsOrRegionUpdated whether the lists should be reloaded
     */
    public void updateAllReleasesList(boolean isPlatformsOrRegionUpdated) {

        // Update Region Field
        this.region = SharedPrefManager.read("region_new", "North America");

        // With true, every stored month reloads into its existing LiveData, so observers stay
        // attached. With false, only region and platforms are refreshed.
        this.isPlatformsOrRegionUpdated = isPlatformsOrRegionUpdated;

        for (String key : this.upcomingReleasesListMap.keySet()) {
            this.getUpcomingReleases(key);
        }
        // Reset so later getUpcomingReleases calls return cached data again.
        this.isPlatformsOrRegionUpdated = false;
    }

}
