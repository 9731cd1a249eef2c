/*
 * Runs the app's main screen, which swaps between an upcoming-releases pager, a favorites list and
 * a trending list via bottom navigation, with a platform filter drawer on the END side. onCreate
 * applies the saved theme before inflating the layout, starts the ad consent check, wires the
 * toolbar, drawer and navigation, then selects the saved starting page, which loads its fragment
 * through the navigation handler. A shared ReleasesViewModel is asked to rebuild its release lists
 * whenever the saved platforms change across a drawer open/close, or the saved region changes by
 * onResume. On first launch the user is sent to SignInActivity, and a successful sign-in chains
 * into SettingsActivity. Consent runs asynchronously: an info update may lead to loading a consent
 * form, which is shown once loaded.
 */
package com.fenritra.gamingreminder.activities;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.kobakei.ratethisapp.RateThisApp;
import com.fenritra.gamingreminder.R;
import com.fenritra.gamingreminder.adapters.PlatformFilterDrawerAdapter;
import com.fenritra.gamingreminder.data.viewmodel.ReleasesViewModel;
import com.fenritra.gamingreminder.fragments.FavoriteFragment;
import com.fenritra.gamingreminder.fragments.TrendingFragment;
import com.fenritra.gamingreminder.fragments.UpcomingViewPagerFragment;
import com.fenritra.gamingreminder.util.SharedPrefManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

@SuppressWarnings("deprecation")
public class MainActivity extends AppCompatActivity {
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Snapshot of the saved platform IDs, taken when the drawer opens and compared with the saved
     * list when it closes; empty until the drawer is first opened.
     */
    private ArrayList<Integer> mCopyOfUserPlatforms = new ArrayList<>();
    private DrawerLayout mPlatformDrawer;
    public FloatingActionButton mFabFilter;
    private BottomNavigationView mBottomNavigationView;
    private ReleasesViewModel mReleasesViewModel;
    public TabLayout mTabLayout;
    /**
     * Read by onCreateOptionsMenu to show or hide the calendar item; the navigation handler sets
     * it and then invalidates the menu so the change takes effect.
     */
    private boolean mIsShowOpenCalendarItem = false;
    private FavoriteFragment mFavoriteFragment;
    private UpcomingViewPagerFragment mUpcomingViewPagerFragment;
    private TrendingFragment mTrendingFragment;
    /**
     * Theme this instance was created with; onResume compares it with the saved preference to
     * decide whether to recreate.
     */
    private boolean mIsAppDarkTheme;
    /**
     * Region the release lists were last loaded for; onResume refreshes and updates it when the
     * saved region differs.
     */
    private String mRegion;
    public Toolbar mToolbar;
    /**
     * Kept as a field because the form loads asynchronously and is only shown from the load
     * callback through showForm.
     */
    private ConsentForm form;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Check which theme to set
        if (SharedPrefManager.read("app_theme_new", false)) {
            // If we are using the dark theme
            mIsAppDarkTheme = true;
            // setTheme must run before setContentView, otherwise the inflated views keep the
            // manifest theme.
            setTheme(R.style.AppDarkTheme);
        } else {
            // We are using the light theme
            mIsAppDarkTheme = false;
            setTheme(R.style.AppTheme);
        }
        
        setContentView(R.layout.activity_main);
        // Only starts the request; the consent result arrives later through the listener in
        // checkForConsent.
        checkForConsent();
        mRegion = SharedPrefManager.read("region_new", "North America");

        // Setup toolbar
        mToolbar = findViewById(R.id.main_toolbar);
        mToolbar.setTitle("Gaming Reminder");
        setSupportActionBar(mToolbar);

        mTabLayout = findViewById(R.id.tab_layout);
        mReleasesViewModel = ViewModelProviders.of(this).get(ReleasesViewModel.class);

        // The key defaults to true when absent, so a fresh install counts as a first launch; the
        // same value later suppresses the rating dialog on that launch.
        boolean first = getSharedPreferences("launch", MODE_PRIVATE).getBoolean("first", true);
        if (first) {
            SharedPreferences.Editor editor = getSharedPreferences("launch", MODE_PRIVATE).edit();
            editor.putBoolean("first", false);
            // The flag is cleared before sign-in starts, so the sign-in screen is offered only
            // once even if the user backs out of it.
            editor.apply();
            Intent intent = new Intent(this, SignInActivity.class); //launch signInActivity
            // Request code 1 is matched in onActivityResult to chain into settings.
            startActivityForResult(intent, 1);
        }

        //=============================DrawerLayout=================================================
        mFabFilter = findViewById(R.id.fab);
        mPlatformDrawer = findViewById(R.id.drawer_layout);
        mPlatformDrawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                //Get a copy of the platforms the user has when the drawer is opened
                mCopyOfUserPlatforms = SharedPrefManager.read("my_platforms_new");
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                //Compare the copy of the user's platforms with what he has chosen again.
                //If it is different, process the ones the user has picked
                ArrayList<Integer> updatedUserPlatforms = SharedPrefManager.read("my_platforms_new");
                // Both lists are sorted in place so a change in order alone is not treated as a
                // new selection; for example [3, 1] before and [1, 3] after compare equal and
                // trigger no refresh.
                Collections.sort(mCopyOfUserPlatforms);
                Collections.sort(updatedUserPlatforms);
                if (!mCopyOfUserPlatforms.equals(updatedUserPlatforms)) { // If platforms selected are different
                    Toast.makeText(MainActivity.this, "Updating platforms...", Toast.LENGTH_SHORT).show();
                    mReleasesViewModel.updateAllReleasesList(true);
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        Button btnClear = findViewById(R.id.btn_clear);
        ListView drawerList = findViewById(R.id.left_drawer_list);
        // The adapter receives the console names and the clear button, so selection and clearing
        // are handled inside the adapter, which writes the choices the drawer listener reads back.
        drawerList.setAdapter(new PlatformFilterDrawerAdapter(this, getResources().getStringArray(R.array.consoles), btnClear));

        //=============================Bottom Navigation View=======================================
        mBottomNavigationView = findViewById(R.id.bottom_navigation);
        mBottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                handleBottomNavigationItemSelected(item);
                // Returning true lets the tapped item show as selected.
                return true;
            }
        });

        // The three fragments must exist before the starting page is selected below, because that
        // selection runs the navigation handler that switches them in.
        mUpcomingViewPagerFragment = new UpcomingViewPagerFragment();
        mFavoriteFragment = new FavoriteFragment();
        mTrendingFragment = new TrendingFragment();

        // Check what to load first
        String startingPage = SharedPrefManager.read("starting_page", "Home");

        // The listener is already attached, so setting the selected item runs
        // handleBottomNavigationItemSelected and loads the fragment; a stored value matching no
        // case switches in no fragment here.
        switch (startingPage) {
            case "Home":
                mBottomNavigationView.setSelectedItemId(R.id.action_home);
                break;
            case "Favorites":
                mBottomNavigationView.setSelectedItemId(R.id.action_favorites);
                break;
            case "Trending":
                mBottomNavigationView.setSelectedItemId(R.id.action_trending);
                break;
        }

        // RateThisApp.onCreate records the launch, init applies the custom message, and the dialog
        // check is skipped on the first launch so it does not stack on top of sign-in.
        RateThisApp.onCreate(this);
        RateThisApp.Config config = new RateThisApp.Config();
        config.setMessage(R.string.my_own_message);
        RateThisApp.init(config);
        if(!first) {
            RateThisApp.showRateDialogIfNeeded(this);
        }
    }

    /**
     * Makes the FAB open or close the platform drawer; only the home branch calls this.
     */
    private void initDefaultFab() {
        mFabFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleDrawerLayout();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is the first-launch sign-in; on success settings open with request 2. No
        // request-2 result is handled here, since onResume picks up theme and region changes when
        // settings return.
        if (requestCode == 1) {
            if(resultCode == RESULT_OK){
                Intent settingsIntent = new Intent(MainActivity.this, SettingsActivity.class);
                startActivityForResult(settingsIntent, 2);
            }
        }
    }

    /**
     * Each branch sets drawer lock, tab and FAB state for its page, switches the fragment, sets
     * the calendar-item flag and rebuilds the options menu so the toolbar matches the page.
     */
    private void handleBottomNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_home:
                // The filter drawer can be swiped open only on the home page; the other pages lock
                // it closed.
                mPlatformDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                mTabLayout.setVisibility(View.VISIBLE);
                mFabFilter.setVisibility(View.VISIBLE);
                mFabFilter.setImageResource(R.drawable.ic_filter_list_white_24dp);
                initDefaultFab();
                // Home builds a fresh pager fragment on every selection, while favorites and
                // trending reuse their instances and only create one when the field is null.
                mUpcomingViewPagerFragment = new UpcomingViewPagerFragment();
                switchFragment(mUpcomingViewPagerFragment);
                mIsShowOpenCalendarItem = false;
                // Re-runs onCreateOptionsMenu so the calendar item's visibility follows
                // mIsShowOpenCalendarItem.
                invalidateOptionsMenu();
                return;

            case R.id.action_favorites:
                mPlatformDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mTabLayout.setVisibility(View.GONE);
                mFabFilter.setImageResource(R.drawable.ic_sort_white_24dp);
                if (mFavoriteFragment == null) {
                    mFavoriteFragment = new FavoriteFragment();
                }
                switchFragment(mFavoriteFragment);
                mIsShowOpenCalendarItem = true;
                invalidateOptionsMenu();
                return;

            case R.id.action_trending:
                mPlatformDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mTabLayout.setVisibility(View.GONE);
                mFabFilter.setVisibility(View.VISIBLE);
                mFabFilter.setImageResource(R.drawable.ic_filter_list_white_24dp);
                if (mTrendingFragment == null) {
                    mTrendingFragment = new TrendingFragment();
                }
                switchFragment(mTrendingFragment);
                mIsShowOpenCalendarItem = false;
                invalidateOptionsMenu();
                return;

        }
    }

    /**
     * Detaches the fragment the manager reports as primary navigation fragment, if any, then
     * replaces whatever is in content_main with the given fragment in the same transaction; commit
     * schedules the change rather than applying it immediately.
     */
    private void switchFragment(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment currentFrag = manager.getPrimaryNavigationFragment();
        if (currentFrag != null) {
            transaction.detach(currentFrag);
        }

        transaction.replace(R.id.content_main, fragment);
        transaction.commit();
    }


    /**
     * The drawer sits on the END edge, so both the check and the open/close calls use
     * GravityCompat.END.
     */
    public void toggleDrawerLayout() {

        if (mPlatformDrawer.isDrawerOpen(GravityCompat.END)) {
            mPlatformDrawer.closeDrawer(GravityCompat.END);
        } else {
            mPlatformDrawer.openDrawer(GravityCompat.END);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem settingsItem = menu.findItem(R.id.settings);
        MenuItem searchItem = menu.findItem(R.id.action_search);

        final MenuItem openCalendarItem = menu.findItem(R.id.action_open_calendar);
        // The menu is rebuilt after each navigation change, so this runs again with the current
        // flag value.
        if (mIsShowOpenCalendarItem) {
            openCalendarItem.setVisible(true);
        } else {
            openCalendarItem.setVisible(false);
        }
        searchItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent searchIntent = new Intent(MainActivity.this, SearchActivity.class);
                startActivity(searchIntent);
                // Returning false leaves the click unconsumed, so normal menu item dispatch still
                // runs after the activity is started.
                return false;
            }
        });
        settingsItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent settingsIntent = new Intent(MainActivity.this, SettingsActivity.class);
                // Uses request code 2, the same one the post-sign-in settings launch uses.
                startActivityForResult(settingsIntent, 2);
                return false;
            }
        });

        openCalendarItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The calendar item is only visible on the favorites page, which is where
                // mFavoriteFragment is in use. Opening expands the calendar, marks it shown and
                // draws release dots for the month currently open; closing collapses it, resets
                // the empty message and title, and either restores the plain icon and reloads the
                // full favorites list or, when a date filter is still applied, keeps the list and
                // shows the blue icon.
                if (!mFavoriteFragment.isCalendarShown()) {
                    mFavoriteFragment.getCompactCalendarView().showCalendar();
                    mFavoriteFragment.getCompactCalendarView().setVisibility(View.VISIBLE);
                    mFavoriteFragment.setIsCalendarShown(true);
                    mFavoriteFragment.printMonthlyReleasesDots(mFavoriteFragment.getCurrentDateOpened());

                } else {
                    // Hide the calendarview
                    mFavoriteFragment.getCompactCalendarView().hideCalendar();
                    mFavoriteFragment.setIsCalendarShown(false);
                    mFavoriteFragment.getFavoriteReleasesAdapter().setEmptyMessageTxt("Favorite list is empty ");
                    mToolbar.setTitle("Favorites");

                    // If we are not filtering the views, just refresh the list with favorites
                    if (!mFavoriteFragment.isCalendarFiltered()) {
                        openCalendarItem.setIcon(R.drawable.ic_date_range);
                        mFavoriteFragment.refreshList();
                    } else {
                        openCalendarItem.setIcon(R.drawable.ic_date_range_blue);
                    }
                }

                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the open drawer, then collapses an open favorites calendar, and only
        // otherwise falls through to the default back behaviour.
        if (mPlatformDrawer.isDrawerOpen(GravityCompat.END)) {
            mPlatformDrawer.closeDrawer(GravityCompat.END);

        } else if (mFavoriteFragment != null && mFavoriteFragment.getCompactCalendarView() != null) {
            // Check if calendarview is shown in the Favorites Fragment. Once opened, the calendar
            // stays VISIBLE when it collapses, so the fragment's flag tells whether it is open.
            if (mFavoriteFragment.getCompactCalendarView().isShown() && mFavoriteFragment.isCalendarShown()){
                mFavoriteFragment.getCompactCalendarView().hideCalendar();
                mFavoriteFragment.setIsCalendarShown(false);
            } else {
                super.onBackPressed();
            }
        } else super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If theme is different, recreate the activity to reflect the changes.
        if (SharedPrefManager.read("app_theme_new", false) != mIsAppDarkTheme) {
            Toast.makeText(this, "Changed theme", Toast.LENGTH_SHORT).show();
            recreate();
        }

        // if Region has changed, update
        if (!SharedPrefManager.read("region_new", "North America").equals(mRegion)) {
            Toast.makeText(this, "Updating region...", Toast.LENGTH_SHORT).show();
            mReleasesViewModel.updateAllReleasesList(true);
            mRegion = SharedPrefManager.read("region_new", "North America");
        }
    }

    /**
     * Asks the consent library for the current status. Known personalized or non-personalized
     * statuses are stored again. Unknown status leads to the consent form when the request
     * location is in the EEA or cannot be determined, and otherwise is stored as personalized. A
     * failed update is ignored, so no form is shown in that case.
     */
    private void checkForConsent() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {"pub-0000000000000000"};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                switch (consentStatus) {
                    case PERSONALIZED:
                        ConsentInformation.getInstance(MainActivity.this).setConsentStatus(ConsentStatus.PERSONALIZED);
                        break;
                    case NON_PERSONALIZED:
                        ConsentInformation.getInstance(MainActivity.this).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                        break;
                    case UNKNOWN:
                        if (ConsentInformation.getInstance(MainActivity.this.getBaseContext()).isRequestLocationInEeaOrUnknown()) {
                            requestConsent();
                        } else {
                            ConsentInformation.getInstance(MainActivity.this).setConsentStatus(ConsentStatus.PERSONALIZED);
                        }
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String s) {

            }
        });
    }

    private void requestConsent() {
        // If the URL cannot be parsed, url stays null and is still passed to the form builder.
        URL url = null;
        try {
            url = new URL("https://policy.example/privacy-policy.html");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // The form offers personalized, non-personalized and ad-free choices; load is asynchronous
        // and the loaded callback shows the form.
        form = new ConsentForm.Builder(this, url)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // Consent form loaded successfully.
                        showForm();
                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Consent form was displayed.
                    }

                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Consent form was closed.
                        if (userPrefersAdFree) {
                           Toast.makeText(MainActivity.this, "Ad free version coming soon", Toast.LENGTH_SHORT).show();
                        } else {
                            // Only the two explicit statuses are stored; any other status from the
                            // closed form leaves the stored consent unchanged.
                            switch (consentStatus) {
                                case PERSONALIZED:
                                    ConsentInformation.getInstance(MainActivity.this).setConsentStatus(ConsentStatus.PERSONALIZED);
                                    break;
                                case NON_PERSONALIZED:
                                    ConsentInformation.getInstance(MainActivity.this).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // Consent form error.
                        Toast.makeText(MainActivity.this, "Error -- " + errorDescription, Toast.LENGTH_SHORT).show();
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .withAdFreeOption()
                .build();

        form.load();
    }

    /**
     * The null check covers a callback arriving before form has been assigned.
     */
    private void showForm() {
        if (form != null) {
            form.show();
        }
    }
}
