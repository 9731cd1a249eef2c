/*
 * Exposes the trending Like list as LiveData, loaded once when it is first requested. The load
 * uses the region stored in shared preferences, or North America when none is stored. Each load
 * builds a new TrendingRepository whose listener calls back with a list, which is sorted before
 * being set, or null on error.
 */
package com.fenritra.gamingreminder.data.viewmodel;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.util.Log;

import com.fenritra.gamingreminder.data.repository.FirebaseDatabaseRepository;
import com.fenritra.gamingreminder.data.repository.TrendingRepository;
import com.fenritra.gamingreminder.model.Like;
import com.fenritra.gamingreminder.util.SharedPrefManager;

import java.util.Collections;
import java.util.List;

/**
 * View Model that extends ViewModel.
 * Serves the trending (most liked) releases as LiveData.
 *
 */
public class LikesViewModel extends ViewModel {

    private MutableLiveData<List<Like>> trendingList;
    public final static String TAG = "LikesViewModel";
    private TrendingRepository trendingRepository;

    public MutableLiveData<List<Like>> getTrendingReleases() {
        if (this.trendingList == null) {
            this.trendingList = new MutableLiveData<>();
            // Load Trending Releases
            this.loadTrending(SharedPrefManager.read("region_new", "North America"));
        }
        return this.trendingList;
    }

    // Method that loads trending data
    public void loadTrending(String region) {

        // loadTrending needs trendingList to exist already, which getTrendingReleases ensures; if
        // it were called first, the callbacks would dereference a null field.
        this.trendingRepository = new TrendingRepository(region);
        this.trendingRepository.addTrendingListener(new FirebaseDatabaseRepository.FirebaseDatabaseListRepositoryCallback<Like>() {
            @Override
            public void onSuccess(List<Like> list) {
                // Sorts the list with Like's own compareTo before observers see it.
                Collections.sort(list);
                LikesViewModel.this.trendingList.setValue(list);
            }

            @Override
            public void onError(Exception e) {
                Log.d(TAG, e.getMessage());
                LikesViewModel.this.trendingList.setValue(null);
            }

        });
    }
}
