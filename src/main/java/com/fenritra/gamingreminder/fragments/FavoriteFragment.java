/*
 * Shows the user's favorite releases as a list beside a month calendar, and brings the stored
 * favorites up to date from Firestore at most once a day. onCreateView builds a
 * FavoriteReleasesAdapter from the saved sort, borrows the host activity's toolbar and floating
 * button, and ends by calling runOnceADay. A day click on the calendar swaps the adapter's cursor
 * for that day's releases and sets mIsCalendarFiltered. onResume reads that flag to choose between
 * reloading the day view and reloading by sort. SortFavoriteFragment calls back into loadCursor,
 * and month scrolls repaint the event dots through printMonthlyReleasesDots.
 */
package com.fenritra.gamingreminder.fragments;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.fenritra.gamingreminder.R;
import com.fenritra.gamingreminder.activities.MainActivity;
import com.fenritra.gamingreminder.adapters.FavoriteReleasesAdapter;
import com.fenritra.gamingreminder.data.entity.ReleaseEntity;
import com.fenritra.gamingreminder.data.mapper.ReleasesMapper;
import com.fenritra.gamingreminder.db.DatabaseHelper;
import com.fenritra.gamingreminder.model.Release;
import com.fenritra.gamingreminder.model.db._Release;
import com.fenritra.gamingreminder.util.AnimationHelper;
import com.fenritra.gamingreminder.util.AppUtil;
import com.fenritra.gamingreminder.util.SharedPrefManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FavoriteFragment extends Fragment{

    public static final String TAG = FavoriteFragment.class.getSimpleName();

    private CompactCalendarView mCompactCalendarView;
    private DatabaseHelper mDatabaseHelper;
    private RecyclerView mFavoritesList;
    private FavoriteReleasesAdapter mFavoriteReleasesAdapter;
    private Toolbar mToolbar;
    private SimpleDateFormat mDateFormatMonth, mDateFormatDayMonth;
    private TextView mNothingFoundTxt;
    private String mSavedSortType;
    /**
     * The month is kept 1-based (Calendar.MONTH plus one). Together with the day of month, it is
     * the pair passed to getReleasesByDayCursor, both on a day click and when onResume re-applies
     * a day filter.
     */
    private int currentMonth, currentDayMonth;
    /**
     * This calendar is reused as scratch. onDayClick and printMonthlyReleasesDots each set its
     * time before reading fields, so it no longer holds today after the first click or month
     * scroll.
     */
    private Calendar mTodayCalendar;
    private LinearLayoutManager mLayoutManager;
    private boolean mIsCalendarShown = false;
    private boolean mIsCalendarFiltered = false;
    private Date mCurrentDateOpened;
    private FirebaseFirestore mRootRef;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_favorite_releases, container, false);
        mFavoritesList = root.findViewById(R.id.favorite_list);
        mNothingFoundTxt = root.findViewById(R.id.empty_favorite);
        mCompactCalendarView = root.findViewById(R.id.compact_calendar_view);
        mCompactCalendarView.setFirstDayOfWeek(Calendar.MONDAY);

        if (SharedPrefManager.read("app_theme_new", false)) {
            mCompactCalendarView.setCalendarBackgroundColor(FavoriteFragment.this.getResources().getColor(R.color.colorCalendarDark));
        }

        mLayoutManager = new LinearLayoutManager(FavoriteFragment.this.getContext());
        mFavoritesList.setLayoutManager(mLayoutManager);
        mFavoritesList.addItemDecoration(new DividerItemDecoration(FavoriteFragment.this.getActivity(), DividerItemDecoration.VERTICAL));

        if(SharedPrefManager.read("app_theme_new", false)) {
            mCompactCalendarView.setBackgroundColor(getResources().getColor(R.color.md_black_1000));
        }

        // The host is cast to MainActivity, and the fragment uses that activity's toolbar and
        // filter button, so it only works when hosted there.
        mToolbar = ((MainActivity) getActivity()).mToolbar;
        mToolbar.setTitle("Favorites");
        mToolbar.setSubtitle("");

        // Both formats use the default locale. The first titles the toolbar with month and year on
        // a month scroll; the second builds the empty-list message for a clicked day.
        mDateFormatMonth = new SimpleDateFormat("MMMM yyyy");
        mDateFormatDayMonth = new SimpleDateFormat("MMMM dd yyyy");
        mDatabaseHelper = DatabaseHelper.getDatabaseHelper(FavoriteFragment.this.getActivity());
        // The sort type defaults to "Name" when nothing is stored; SortFavoriteFragment writes the
        // same key.
        mSavedSortType = SharedPrefManager.read("favorite_sort_new", "Name");
        mFavoriteReleasesAdapter = new FavoriteReleasesAdapter(FavoriteFragment.this.getContext(), mSavedSortType, mNothingFoundTxt);
        mFavoriteReleasesAdapter.setFavoriteFragment(this);
        mFavoritesList.setAdapter(mFavoriteReleasesAdapter);

        final FloatingActionButton fabSort = ((MainActivity) getActivity()).mFabFilter;

        mFavoritesList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The && binds tighter than ||, so any downward scroll hides the button, and an
                // upward scroll hides it if it is shown. It comes back only when scrolling goes
                // idle.
                if (dy > 0 || dy < 0 && fabSort.isShown())
                    fabSort.hide();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    fabSort.show();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        fabSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new sheet is built on each click and given this fragment, so that its cancel
                // handler can call loadCursor.
                SortFavoriteFragment sortFavoriteFragment = new SortFavoriteFragment();
                sortFavoriteFragment.setFavoriteFragment(FavoriteFragment.this);
                sortFavoriteFragment.show(getFragmentManager(), sortFavoriteFragment.getTag());
            }
        });

        mTodayCalendar = Calendar.getInstance();
        mCompactCalendarView.setUseThreeLetterAbbreviation(true);
        mCompactCalendarView.setFirstDayOfWeek(Calendar.MONDAY);
        mCompactCalendarView.shouldDrawIndicatorsBelowSelectedDays(true);
        mCompactCalendarView.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {
                // Example: clicking the 5th of March gives Calendar.MONTH 2, stored as 3, and day
                // 5, so the cursor is requested with (3, 5).
                mTodayCalendar.setTime(dateClicked);
                currentDayMonth = mTodayCalendar.get(Calendar.DAY_OF_MONTH);
                currentMonth = mTodayCalendar.get(Calendar.MONTH);
                currentMonth += 1;

                mFavoriteReleasesAdapter.setEmptyMessageTxt("No favorites found for " + mDateFormatDayMonth.format(dateClicked) + " ");
                mFavoriteReleasesAdapter.updateCursor(mDatabaseHelper.getReleasesByDayCursor(currentMonth, currentDayMonth));

                // The filtered flag is set only when the day has releases, so after an empty day
                // onResume falls back to the full sorted list.
                if (mFavoriteReleasesAdapter.getItemCount() == 0)
                    mIsCalendarFiltered = false;
                else
                    mIsCalendarFiltered = true;
            }
            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {
                printMonthlyReleasesDots(firstDayOfNewMonth);
            }
        });

        mRootRef = FirebaseFirestore.getInstance();
        runOnceADay();
        return root;
    }

    /**
     * Clears every calendar event, then adds one white dot per favorite returned for the 1-based
     * month of date, so January is 1. It also records date for getCurrentDateOpened and retitles
     * the toolbar with the month and year.
     */
    public void printMonthlyReleasesDots(Date date){
        mCurrentDateOpened = date;
        mCompactCalendarView.removeAllEvents();
        mTodayCalendar.setTime(date);
        currentMonth = mTodayCalendar.get(Calendar.MONTH);
        currentMonth += 1;
        mToolbar.setTitle(mDateFormatMonth.format(date));

        List<Release> mReleaseList = mDatabaseHelper.getFavoritesByMonth(currentMonth);
        for(Release release : mReleaseList) {
            // Each dot's time is the release date adjusted by AppUtil.getDateBasedOnTimeZone, then
            // converted to epoch milliseconds for the event.
            Event ev1 = new Event(Color.WHITE, AppUtil.getDateBasedOnTimeZone(release.getDate()).toInstant().toEpochMilli());
            mCompactCalendarView.addEvent(ev1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both fields are set in onCreateView, so this check skips reloading if onResume runs
        // before a view exists.
        if (mFavoriteReleasesAdapter != null && mCompactCalendarView != null){
            if(mIsCalendarFiltered) {
                mFavoriteReleasesAdapter.updateCursor(mDatabaseHelper.getReleasesByDayCursor(currentMonth, currentDayMonth));
            }
            else {
                // mSavedSortType is read in onCreateView and follows every later loadCursor, so a
                // sort chosen in the sheet is kept.
                loadCursor(mSavedSortType);
            }
        }
    }

    public void refreshList(){
        loadCursor(mSavedSortType);
    }

    /**
     * Records sortType so that later refreshList and onResume calls reuse it, then has the adapter
     * requery with it.
     */
    public void loadCursor(String sortType){
        mSavedSortType = sortType;
        mFavoriteReleasesAdapter.updateCursor(sortType);
    }

    public CompactCalendarView getCompactCalendarView(){
        return mCompactCalendarView;
    }

    public void slideUpFavoritesList(){
        AnimationHelper.slideUp(mFavoritesList);
    }

    public FavoriteReleasesAdapter getFavoriteReleasesAdapter() {
        return mFavoriteReleasesAdapter;
    }

    public void setIsCalendarShown(boolean isCalendarShown){
        mIsCalendarShown = isCalendarShown;
    }

    public boolean isCalendarShown(){
        return mIsCalendarShown;
    }

    public void isCalendarShown(boolean isCalendarShown){
        mIsCalendarShown = isCalendarShown;
    }

    public boolean isCalendarFiltered(){
        return mIsCalendarFiltered;
    }

    public void setIsCalendarFiltered(boolean isCalendarFiltered){
        mIsCalendarFiltered = isCalendarFiltered;
    }

    /**
     * Falls back to now until a month has been scrolled to, because mCurrentDateOpened is set only
     * in printMonthlyReleasesDots.
     */
    public Date getCurrentDateOpened(){
        if(mCurrentDateOpened == null) {
            return new Date();
        }
        else {
            return mCurrentDateOpened;
        }
    }

    /**
     * For each stored favorite, fetches the document keyed by the release id from a per-region
     * collection named "new_" plus that region's filter string. Documents without a "human" field
     * are skipped. Any other document is mapped to a Release and written back: a full update when
     * the favorite's auto-update flag is 1, otherwise an update that keeps the stored date.
     */
    private void refresh(){
        final List<_Release> favoritesList = mDatabaseHelper.getAllFavoriteReleasesIdsRegion();

        if(!favoritesList.isEmpty()) {
            for (final _Release releaseDB : favoritesList) {

                String collectionauth = "new_" + SharedPrefManager.getRegionToFilter(SharedPrefManager.getRegionName(releaseDB.getRegion()));

                mRootRef.collection(collectionauth).document(String.valueOf(releaseDB.getId())).get()
                        .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                            @Override
                            public void onSuccess(DocumentSnapshot documentSnapshot) {

                                if (documentSnapshot.getString("human") == null) {
                                    return;
                                } else {
                                    ReleaseEntity releaseEntity = documentSnapshot.toObject(ReleaseEntity.class);
                                    ReleasesMapper releasesMapper = new ReleasesMapper();
                                    Release cloudRelease = releasesMapper.map(releaseEntity);

                                    if (releaseDB.getAutoUpdate() == 1) {
                                        mDatabaseHelper.updateRelease(getContext(), cloudRelease);
                                    } else {
                                        mDatabaseHelper.updateReleaseExceptDate(cloudRelease);
                                    }
                                }
                            }
                        });
            }
            // The toast shows as soon as the requests are started, and only when the list is not
            // empty. The database writes happen later, as each success callback arrives.
            Toast.makeText(getContext(), "Updated your favorites", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * With no stored time, lastTime is 0 and the first call always refreshes. If the clock moves
     * backward, the difference is negative and nothing refreshes until that gap is made up.
     */
    public void runOnceADay() {

        // The time is stored in the "Refresh" preferences under "Day" before refresh runs, so the
        // stored time moves forward whether or not the fetches later succeed.
        SharedPreferences prefs = getContext().getSharedPreferences("Refresh", getContext().MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        long lastTime = prefs.getLong("Day", 0);
        long currentDay = System.currentTimeMillis();

        // Example: with the last refresh at 10:00, 09:59 the next day gives 86,340,000 ms, short
        // of DAY_IN_MILLIS (86,400,000), so nothing refreshes. At 10:00 the difference reaches
        // that value and a refresh runs.
        if(currentDay - lastTime >= DateUtils.DAY_IN_MILLIS){

            editor.putLong("Day", currentDay);
            editor.commit();
            refresh();
        }
    }
}
