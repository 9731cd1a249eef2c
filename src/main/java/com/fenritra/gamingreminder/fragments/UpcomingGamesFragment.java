/*
 * Shows one page of upcoming releases for the filter found under "fragment_filter" in its
 * arguments, or for an empty filter when none is given. The ReleasesViewModel is scoped to the
 * activity, so every page shares one instance and asks it for the LiveData of its own filter. The
 * fragment looks for an UpcomingViewPagerFragment in its fragment manager and only attaches the
 * scroll listeners that hide and show the activity's filter button when one is found. The observer
 * fills the adapter and chooses between the empty text and the no-internet text.
 * updateReleasesList and onResume redraw the rows already held without reloading them.
 */
package com.fenritra.gamingreminder.fragments;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenritra.gamingreminder.R;
import com.fenritra.gamingreminder.activities.MainActivity;
import com.fenritra.gamingreminder.adapters.UpcomingGamesAdapter;
import com.fenritra.gamingreminder.data.viewmodel.ReleasesViewModel;
import com.fenritra.gamingreminder.model.Release;
import com.fenritra.gamingreminder.util.AppUtil;

import java.util.List;

public class UpcomingGamesFragment extends Fragment {

    public static final String TAG = "UpcomingGamesFragment";

    /**
     * Called once, after the list's first global layout.
     */
    public interface RecyclerViewReadyCallback {
        void onLayoutReady();
    }

    private RecyclerViewReadyCallback recyclerViewReadyCallback;

    private RecyclerView mUpcomingRecyclerViewList;
    private UpcomingViewPagerFragment mParentFragment;
    private LinearLayoutManager mLayoutManager;
    private UpcomingGamesAdapter mUpcomingGamesAdapter;
    private ReleasesViewModel mReleasesViewModel;
    private TextView mNoInternetTxt;
    private ProgressBar mDatabaseLoading;
    private TextView mEmptyTextInfo;
    private FloatingActionButton mFabFilter;

    public UpcomingGamesFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_upcoming_games, container, false);

        // The cast assumes the host is MainActivity; this button is the same one the trending
        // screen uses.
        mFabFilter = ((MainActivity) getActivity()).mFabFilter;

        // ProgressBar shown while the releases are loading.
        mDatabaseLoading = root.findViewById(R.id.database_progressbar);


        mUpcomingRecyclerViewList = root.findViewById(R.id.recyclerView_upcoming_list);

        mNoInternetTxt = root.findViewById(R.id.txt_no_internet);

        mEmptyTextInfo = root.findViewById(R.id.no_releases_txt);
        mEmptyTextInfo.setVisibility(View.GONE);

        mParentFragment = null;

        // The pager adapter is built on the activity's support fragment manager, so these pages
        // and the pager fragment share one manager and the loop can find it; if none is found, no
        // scroll listeners are added.
        for (Fragment fragment : getFragmentManager().getFragments()) {
            if(fragment instanceof UpcomingViewPagerFragment) {
               mParentFragment = (UpcomingViewPagerFragment) fragment;
               break;
            }
        }

        if(mParentFragment != null) {
            ViewPager viewPager = mParentFragment.mUpcomingGamesViewPager;
                /* Hide the button if scrolling down the list of releases, show it if scrolling up */
            mUpcomingRecyclerViewList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if(dy > 0)
                        mFabFilter.hide();
                    else if(dy < 0 && !mFabFilter.isShown())
                        mFabFilter.show();
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // Once scrolling stops the button is shown again.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        mFabFilter.show();
                    }
                    super.onScrollStateChanged(recyclerView, newState);
                }
            });

            /* Hide the button when scrolling down and show when scrolling up */
            mUpcomingRecyclerViewList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (dy > 0)
                        mFabFilter.hide();
                    else
                        mFabFilter.show();
                }
            });
        }

        // Notify the callback once the list has been laid out for the first time
        mUpcomingRecyclerViewList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (recyclerViewReadyCallback != null) {
                    recyclerViewReadyCallback.onLayoutReady();
                }
                // Removing itself makes this run once; first layout happens after onCreateView
                // returns, so the callback assigned below is already set by then.
                mUpcomingRecyclerViewList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // A callback that does nothing, so onLayoutReady has no effect unless this field is
        // replaced.
        recyclerViewReadyCallback = new RecyclerViewReadyCallback() {
            @Override
            public void onLayoutReady() {
            }
        };

        mUpcomingGamesAdapter = new UpcomingGamesAdapter(getContext());

        mLayoutManager = new LinearLayoutManager(getContext());
        mUpcomingRecyclerViewList.setLayoutManager(mLayoutManager);

        mUpcomingRecyclerViewList.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        mUpcomingRecyclerViewList.setAdapter(mUpcomingGamesAdapter);

        // Empty when there are no arguments or no such key; the value is passed to the view model
        // unchanged.
        String mFilter = "";
        Bundle bundle = getArguments();
        if(bundle != null && bundle.containsKey("fragment_filter")) {
            mFilter = bundle.getString("fragment_filter");
        }

        mDatabaseLoading.setVisibility(View.VISIBLE);

        // Activity scope means the pages share one view model and keep it when a page's view is
        // rebuilt.
        mReleasesViewModel = ViewModelProviders.of(getActivity()).get(ReleasesViewModel.class);
        mReleasesViewModel.getUpcomingReleases(mFilter).observe(this, new Observer<List<Release>>() {
            @Override
            public void onChanged(@Nullable List<Release> releases) {

                if(releases != null) {
                    mUpcomingGamesAdapter.setData(releases);

                    mUpcomingGamesAdapter.notifyDataSetChanged();

                    if(releases.isEmpty()) {
                        mEmptyTextInfo.setVisibility(View.VISIBLE);
                    } else {
                        mEmptyTextInfo.setVisibility(View.GONE);
                    }

                    // An empty list with no working connection shows only the no-internet text; an
                    // empty list while online shows only the empty text; a non-empty list hides
                    // both.
                    if(releases.isEmpty() && !AppUtil.doesInternetWork(getActivity())) {
                        mEmptyTextInfo.setVisibility(View.GONE);
                        mNoInternetTxt.setVisibility(View.VISIBLE);
                    } else {
                        mNoInternetTxt.setVisibility(View.GONE);
                    }

                }

                // Hidden on every emission, null included, so a null result clears the spinner
                // without touching the list.
                mDatabaseLoading.setVisibility(View.GONE);
            }
        });


        return root;
    }

    /**
     * The null check covers calls made before onCreateView has created the adapter.
     */
    public void updateReleasesList() {
        if(mUpcomingGamesAdapter != null)
            mUpcomingGamesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Assumes onCreateView ran before resume; it only redraws the rows the adapter already
        // holds.
        mUpcomingGamesAdapter.notifyDataSetChanged();

    }

    public UpcomingGamesFragment getFragment() {
        return this;
    }
}
