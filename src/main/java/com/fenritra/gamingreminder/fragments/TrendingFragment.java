/*
 * Shows a list of trending releases for one region, read from the LiveData of a fragment-scoped
 * LikesViewModel, with a progress bar until the first emission and a text shown when the list
 * comes back empty. The toolbar and the floating filter button belong to MainActivity and are
 * shared with other screens, so this fragment resets their title and listeners each time its view
 * is built. The filter button opens a MenuTrendingFragment that holds a reference to this
 * fragment. A region change, through setRegion or through the stored value read in onResume,
 * updates the subtitle and asks the view model to load again. The new rows reach the list only
 * through the observer registered in onCreateView.
 */
package com.fenritra.gamingreminder.fragments;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenritra.gamingreminder.R;
import com.fenritra.gamingreminder.activities.MainActivity;
import com.fenritra.gamingreminder.adapters.TrendingReleasesAdapter;
import com.fenritra.gamingreminder.data.viewmodel.LikesViewModel;
import com.fenritra.gamingreminder.model.Like;
import com.fenritra.gamingreminder.util.SharedPrefManager;

import java.util.List;

public class TrendingFragment extends Fragment {

    private RecyclerView mTrendingList;
    private TrendingReleasesAdapter mTopReleasesAdapter;
    private LikesViewModel mLikesViewModel;
    private TextView mNotEnoughData;
    /**
     * Last region applied to the list, null until setRegion or onResume sets it, so the first
     * onResume always reloads because a stored value never equals null.
     */
    private String mRegion;
    private ProgressBar mTrendingLoading;

    public static final String TAG = "TrendingFragment";


    public TrendingFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_trending, container, false);

        mTrendingList = root.findViewById(R.id.trending_releases_list);
        mNotEnoughData = root.findViewById(R.id.not_enough_data);
        mTrendingLoading = root.findViewById(R.id.trending_progress);

        // The cast assumes the host is MainActivity; the toolbar is shared, so the subtitle is
        // cleared here and later filled with the region in onResume or setRegion.
        Toolbar toolbar = ((MainActivity) getActivity()).mToolbar;
        toolbar.setTitle("Trending");
        toolbar.setSubtitle("");
        toolbar.setSubtitleTextColor(Color.WHITE);

        mTopReleasesAdapter = new TrendingReleasesAdapter(getContext());

        // The button is the activity's own; setOnClickListener below replaces whatever click
        // listener another screen attached to it.
        final FloatingActionButton fabFilter = ((MainActivity) getActivity()).mFabFilter;
        mTrendingList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if(dy > 0)
                    fabFilter.hide();
                else if(dy < 0 && fabFilter.isShown())
                    fabFilter.hide();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // When scrolling stops the button is shown again, so it is only hidden while the
                // list moves.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    fabFilter.show();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        fabFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuTrendingFragment mFragment = new MenuTrendingFragment();
                mFragment.setTrendingFragment(TrendingFragment.this);
                // getTag() is still null here because the menu has not been added yet, so the
                // dialog is shown without a tag.
                mFragment.show(getFragmentManager(), mFragment.getTag());
            }
        });


        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mTrendingList.setLayoutManager(layoutManager);

        mTrendingList.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        mTrendingList.setAdapter(mTopReleasesAdapter);

        // Stays visible until the observer's first call, which hides it whether or not data
        // arrived.
        mTrendingLoading.setVisibility(View.VISIBLE);

        // Scoped to this fragment, so the view model is not shared with other screens but outlives
        // a recreated view.
        mLikesViewModel = ViewModelProviders.of(this).get(LikesViewModel.class);
        mLikesViewModel.getTrendingReleases().observe(this, new Observer<List<Like>>() {
            @Override
            public void onChanged(@Nullable List<Like> likes) {
                // A null emission leaves the adapter's previous rows and the empty-state text as
                // they were; an empty list keeps the adapter cleared and shows the text.
                if(likes != null) {
                    if(likes.isEmpty()) {
                        mNotEnoughData.setVisibility(View.VISIBLE);
                    } else {
                        mNotEnoughData.setVisibility(View.GONE);
                    }
                    mTopReleasesAdapter.setLikesData(likes);
                    mTopReleasesAdapter.notifyDataSetChanged();
                }
                mTrendingLoading.setVisibility(View.GONE);
            }
        });

        return root;
    }

    /**
     * Needs the fragment attached to a MainActivity and onCreateView already run, because it uses
     * the activity toolbar and mLikesViewModel.
     */
    public void setRegion(String region) {
        mRegion = region;
        Toolbar toolbar = ((MainActivity) getActivity()).mToolbar;
        toolbar.setSubtitle(region);
        loadInNewRegion(region);
    }

    public String getRegion() {
        return mRegion;
    }

    /**
     * Only starts the load; the list changes when the LiveData observed in onCreateView emits.
     */
    public void loadInNewRegion(final String region) {
        mLikesViewModel.loadTrending(region);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read under "region_new", with "North America" when nothing is stored. This local shadows
        // the field, which is only updated while attached. The rows are reloaded when they are of
        // another region than the subtitle now shows.
        String mRegion = SharedPrefManager.read("region_new", "North America");
        if(getActivity() != null) {
            Toolbar toolbar = ((MainActivity) getActivity()).mToolbar;
            toolbar.setSubtitle(mRegion);
            // For example, with "Europe" stored and "North America" in the field, the list is
            // reloaded for Europe; with the same value in both, no reload happens.
            if (!mRegion.equals(this.mRegion)) {
                loadInNewRegion(mRegion);
            }
            this.mRegion = mRegion;
        }
    }
}
