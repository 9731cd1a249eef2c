/*
 * Shows one game release's details page: onCreate reads the release, region and date format, and
 * onCreateView builds the header, countdown, platform chips and favorite, note, alarm, share and
 * calendar actions from that release. Game data (summary, websites, per-region release dates)
 * fills in through setGameInfo, either at once if the host activity already holds the game or
 * later through onDataLoaded. Hype counts live in the Firebase Realtime Database under
 * likes/new_<region>/<releaseId>: initHypes keeps a value listener on the region node for the
 * display, and onStarClicked changes the node in a transaction. mRegion and mLikesRef must give
 * the same path for adding, removing and writing, so the region is fixed once in onCreate, and the
 * auth and hype listeners are detached in onStop and onDestroyView.
 */
package com.fenritra.gamingreminder.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import at.blogc.android.views.ExpandableTextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.fenritra.gamingreminder.R;
import com.fenritra.gamingreminder.activities.GamePageActivity;
import com.fenritra.gamingreminder.activities.SignInActivity;
import com.fenritra.gamingreminder.adapters.WebsitesAdapter;
import com.fenritra.gamingreminder.alarm.AlarmReceiver;
import com.fenritra.gamingreminder.db.DatabaseHelper;
import com.fenritra.gamingreminder.listeners.FavoriteOnClickListener;
import com.fenritra.gamingreminder.listeners.ShareOnClickListener;
import com.fenritra.gamingreminder.model.Game;
import com.fenritra.gamingreminder.model.Post;
import com.fenritra.gamingreminder.model.Release;
import com.fenritra.gamingreminder.model.ReleaseDate;
import com.fenritra.gamingreminder.model.Website;
import com.fenritra.gamingreminder.model.db._Release;
import com.fenritra.gamingreminder.util.AppUtil;
import com.fenritra.gamingreminder.util.SharedPrefManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.threeten.bp.DateTimeException;
import org.threeten.bp.Duration;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

/**
 * The host activity calls onDataLoaded through this interface once the game has been fetched, so
 * the game sections can fill in after the view exists.
 */
public class GameInfoFragment extends Fragment implements GamePageActivity.OnDataLoadedListener{

    private final static String TAG = "GameInfoFragment";

    private DatabaseHelper mDatabaseHelper;
    private AlarmReceiver mAlarmReceiver;
    /**
     * Taken once in onCreate and not refreshed, so the one-week hype window is measured from when
     * the fragment was created.
     */
    private long mTodayTimeMillis;
    /**
     * Pattern comes from preferences and the zone is GMT, so a stored release time prints as the
     * same calendar day whatever the device zone is.
     */
    private SimpleDateFormat mDateFormatterGMT;
    /**
     * Kept so onDestroyView can cancel the ticking that writes into this view.
     */
    private CountDownTimer mCountdownTimer;
    private Release mRelease;
    private Game mGame;

    private Button mReadMore;
    private LinearLayout mCountdownLayout;
    private TextView mDaysTxt;
    private TextView mHoursText;
    private TextView mMinutesText;
    private TextView mSecondsText;
    private TextView mHeaderReleasesTitle;
    private TextView mHeaderReleaseDate;
    private TextView mOutNowTxt;
    private ExpandableTextView mTextSummary;
    private TextView mNoReleaseDatesTxt;
    private ProgressBar mReleaseTableLoading;
    private ProgressBar mSummaryLoading;
    private ProgressBar mSocialLoading;
    private LinearLayout mPlatformsLayout;
    private LinearLayout mPlatformsLayoutExtra;
    private TextView mTxtApiCredit;
    private TextView mTxtLastUpdatedOnRelease;
    private TextView mTxtLastUpdatedOnGame;
    private TextView mHypeCountTxt;

    private TextView mCategoryText;
    private TextView mNoteTxt;
    private RecyclerView mWebsitesList;
    private WebsitesAdapter mWebsitesAdapter;
    private TextView mNoWebsitesTxt;
    private Spinner mSpinnerRegions;
    private TableLayout mTableReleaseDates;
    private RelativeLayout mAddToFavorite;
    private RelativeLayout mAddNote;
    private RelativeLayout mEditAlarms;
    private RelativeLayout mShareRelease;
    private RelativeLayout mAddToCalendar;
    private RelativeLayout mHypeRelease;

    private ImageView mHeartIcon;
    private ImageView mNoteIcon;
    private ImageView mAlarmIcon;
    private ImageView mStarIcon;

    private ProgressBar mHypeLoading;

    /**
     * All hype data sits under likes; each path is likes/new_<region>/<releaseId>.
     */
    private DatabaseReference mDatabaseRef = FirebaseDatabase.getInstance().getReference();
    private DatabaseReference mLikesRef = mDatabaseRef.child("likes");
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    /**
     * Region filter key that forms the hype path; removing a listener rebuilds the path from it,
     * so it must not change while a listener is attached.
     */
    private String mRegion;
    /**
     * The one live hype listener, kept so it can be removed before a new one is added and when the
     * view goes away.
     */
    private ValueEventListener mHypesListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to the app's default pattern string when no format has been saved.
        String dateFormat = SharedPrefManager.read("date_format_new",
                getString(R.string.default_date_format));
        // The formatter uses the device's default locale for month and day names.
        mDateFormatterGMT = new SimpleDateFormat(dateFormat);
        mDateFormatterGMT.setTimeZone(TimeZone.getTimeZone("GMT"));
        mTodayTimeMillis = Calendar.getInstance().getTimeInMillis();
        mDatabaseHelper = DatabaseHelper.getDatabaseHelper(getActivity());
        mAlarmReceiver = new AlarmReceiver();

        // set region
        String savedRegion = SharedPrefManager.read("region_new", "North America");
        // The saved preference is a display region name; getRegionToFilter turns it into the key
        // used in the hype path.
        mRegion = SharedPrefManager.getRegionToFilter(savedRegion);

        // The host must be a GamePageActivity or this cast throws; the release may be null, which
        // later code checks before use.
        mRelease = ((GamePageActivity) getActivity()).getRelease();
        // For a stored release, a non-zero original date replaces the current date, so the page
        // shows that date; zero means none was kept and the date stays as it is.
        if (mRelease instanceof _Release) {
            long originalDate = ((_Release) mRelease).getOriginalDate();
            if (originalDate != 0) {
                mRelease.setDate(originalDate);
            }
        }
        mAuth = FirebaseAuth.getInstance();

        // Runs when the listener is added in onStart and again on sign-in, so the star icon can be
        // set for the current user. A signed-out state, or a page opened with a searched game and
        // no release, changes nothing here.
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                if(firebaseAuth.getCurrentUser() != null && mRelease != null){
                    initHypes(mRelease.getId());
                }
            }
        };

        // Created with the fragment rather than the view; onCreateView attaches it to the list
        // each time the view is built.
        mWebsitesAdapter = new WebsitesAdapter(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_game_info, container, false);

        mTextSummary = view.findViewById(R.id.summary);
        mReadMore = view.findViewById(R.id.read_more);
        mSummaryLoading = view.findViewById(R.id.summary_loading);
        mPlatformsLayout = view.findViewById(R.id.platforms);
        mPlatformsLayoutExtra = view.findViewById(R.id.platforms_2);
        mHeaderReleasesTitle = view.findViewById(R.id.header_count_down);
        mHeaderReleaseDate = view.findViewById(R.id.header_release_date);
        mCountdownLayout = view.findViewById(R.id.countdown_view);
        mOutNowTxt = view.findViewById(R.id.out_now_txt);
        mDaysTxt = view.findViewById(R.id.days_txt);
        mHoursText = view.findViewById(R.id.hours_txt);
        mMinutesText = view.findViewById(R.id.minutes_txt);
        mSecondsText = view.findViewById(R.id.seconds_txt);

        mCategoryText = view.findViewById(R.id.category_txt);
        mNoteTxt = view.findViewById(R.id.note_txt);
        mSpinnerRegions = view.findViewById(R.id.spinner_regions);
        mNoReleaseDatesTxt = view.findViewById(R.id.empty_releases);
        mReleaseTableLoading = view.findViewById(R.id.releases_loading);
        mTableReleaseDates = view.findViewById(R.id.table_release_dates);

        mWebsitesList = view.findViewById(R.id.websitesList);
        mNoWebsitesTxt = view.findViewById(R.id.empty_websites_list);
        mSocialLoading = view.findViewById(R.id.social_loading);

        // Websites scroll sideways in a single row.
        mWebsitesList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mWebsitesList.setAdapter(mWebsitesAdapter);

        // The three spinners stay up until setGameInfo runs with the loaded game.
        mSummaryLoading.setVisibility(View.VISIBLE);
        mSocialLoading.setVisibility(View.VISIBLE);
        mReleaseTableLoading.setVisibility(View.VISIBLE);
        mTxtLastUpdatedOnRelease = view.findViewById(R.id.last_updated_on_release);
        mTxtLastUpdatedOnGame = view.findViewById(R.id.last_updated_on_game);

        mTxtApiCredit = view.findViewById(R.id.credit_api);
        // Html.fromHtml renders the font tag, so the credited name shows in green.
        mTxtApiCredit.setText(Html.fromHtml("All game information is provided by " + "<font color='#27AE60'>IGDB.com</font>"));
        mTxtApiCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_VIEW on a web URI opens the credited site in a browser.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.igdb.com"));
                startActivity(intent);
            }
        });

        // actions
        mAddToFavorite = view.findViewById(R.id.favorite);
        mAddNote = view.findViewById(R.id.add_note);
        mEditAlarms = view.findViewById(R.id.alarms);
        mShareRelease = view.findViewById(R.id.share);
        mAddToCalendar = view.findViewById(R.id.add_to_calendar);

        // hype
        mHypeLoading = view.findViewById(R.id.hype_loading);
        mHypeRelease = view.findViewById(R.id.hype);
        mHypeCountTxt = view.findViewById(R.id.hype_count);
        // Placeholder until the hype listener reports a count.
        mHypeCountTxt.setText("0 hypes");
        mStarIcon = view.findViewById(R.id.star_icon);

        mHeartIcon = view.findViewById(R.id.favorite_icon);
        mNoteIcon = view.findViewById(R.id.note_icon);
        mAlarmIcon = view.findViewById(R.id.alarm_icon);

        // Plain icons first; initReleaseActions and the hype listener switch them to the colored
        // variants when the state says so.
        mStarIcon.setImageResource(R.drawable.ic_star);
        mHeartIcon.setImageResource(R.drawable.ic_favorite);
        mNoteIcon.setImageResource(R.drawable.ic_note);
        mAlarmIcon.setImageResource(R.drawable.ic_notification);

        // With no release, the header, countdown, platforms, actions and click handlers below are
        // all skipped and only game data can fill the page.
        if (mRelease != null) {
            // hypes are shown for releases not older than a week
            if (mRelease.getDate() >= mTodayTimeMillis - DateUtils.WEEK_IN_MILLIS) {
                initHypes(mRelease.getId());
                mHypeRelease.setVisibility(View.VISIBLE);
            } else {
                mHypeRelease.setVisibility(View.GONE);
            }

            initReleaseActions();
            initCountdown(mRelease);
            initPlatforms(mRelease);
            // Formatted in GMT to match the date the release was stored with.
            mHeaderReleaseDate.setText(mDateFormatterGMT.format(mRelease.getDate()));
            // event listeners
            mReadMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The label always names the action the next tap will take.
                    if(mTextSummary.isExpanded()){
                        mTextSummary.collapse();
                        mReadMore.setText("Read more");
                    } else {
                        mTextSummary.expand();
                        mReadMore.setText("Collapse");
                    }
                }
            });

            mHypeRelease.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Signed-in users toggle their hype; others go to sign-in, and once they sign
                    // in the auth listener reruns initHypes so the star reflects them.
                    if(mAuth.getCurrentUser() != null){
                        onStarClicked(mRelease, mAuth.getCurrentUser().getUid());
                    } else {
                        startActivity(new Intent(getActivity(), SignInActivity.class));
                    }
                }
            });
        }

        // The activity may already hold the game; if not, onDataLoaded delivers it later.
        Game game = ((GamePageActivity) getActivity()).getGame();
        if (game != null) {
            setGameInfo(game);
        }

        return view;
    }

    /**
     * Flips between the spinner and the count with star, picking the direction from the spinner's
     * current visibility, so each call reverses the previous one; setGameInfo calls it once per
     * game load.
     */
    public void loadHypeLayout(){
        if(mHypeLoading.getVisibility() == View.VISIBLE){
            mHypeLoading.setVisibility(View.GONE);
            mHypeCountTxt.setVisibility(View.VISIBLE);
            mStarIcon.setVisibility(View.VISIBLE);
        } else {
            mHypeLoading.setVisibility(View.VISIBLE);
            mHypeCountTxt.setVisibility(View.GONE);
            mStarIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Needs a non-null mRelease; first reflects the local database state in icons and visibility,
     * then wires each action.
     */
    public void initReleaseActions() {
        // Note and alarm actions appear only for favorites, and alarm editing only while the
        // release date is still ahead.
        if (mDatabaseHelper.favoriteExists(mRelease)) {
            mHeartIcon.setImageResource(R.drawable.ic_favorite_red);
            mAddNote.setVisibility(View.VISIBLE);
            long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
            if (mRelease.getDate() >= currentTimeMillis){
                mEditAlarms.setVisibility(View.VISIBLE);
            } else {
                mEditAlarms.setVisibility(View.GONE);
            }
        } else {
            mAddNote.setVisibility(View.GONE);
            mEditAlarms.setVisibility(View.GONE);
        }

        // Icons are only switched to their colored forms here; the plain forms were set in
        // onCreateView.
        if (mDatabaseHelper.alarmExists(mRelease)) {
            mAlarmIcon.setImageResource(R.drawable.ic_notification_blue);
        }

        if (mDatabaseHelper.noteExists(mRelease)) {
            mNoteIcon.setImageResource(R.drawable.ic_note_red);
            mNoteTxt.setText("Edit note");
        }

        // The favorite listener gets every view it may change, so toggling the favorite can update
        // icons and show or hide the note and alarm actions.
        mAddToFavorite.setOnClickListener(new FavoriteOnClickListener(getContext(), mRelease,
                mAlarmIcon, mHeartIcon, mNoteIcon, mAddNote, mEditAlarms));
        mAddNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets the database helper, release, icon and label so saving a note
                // can update them directly.
                AddNoteFragment noteFragment = new AddNoteFragment();
                noteFragment.setDatabaseHelper(mDatabaseHelper);
                noteFragment.setRelease(mRelease);
                noteFragment.setIcon(mNoteIcon);
                noteFragment.setNoteTxt(mNoteTxt);
                noteFragment.show(getFragmentManager(), noteFragment.getTag());
            }
        });
        mEditAlarms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the note dialog: the alarm icon is passed so the dialog can
                // recolor it.
                EditAlarmsFragment alarmsFragment = new EditAlarmsFragment();
                alarmsFragment.setDatabaseHelper(mDatabaseHelper);
                alarmsFragment.setRelease(mRelease);
                alarmsFragment.setIcon(mAlarmIcon);
                alarmsFragment.show(getFragmentManager(), alarmsFragment.getTag());
            }
        });
        mShareRelease.setOnClickListener(new ShareOnClickListener(getContext(), mRelease));
        mAddToCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts from the release millis, then overwrites month, year and day from the
                // release fields; Calendar months start at 0, so getM() of 3 becomes month index
                // 2, March.
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(mRelease.getDate());
                cal.set(Calendar.MONTH, mRelease.getM() - 1);
                cal.set(Calendar.YEAR, mRelease.getY());
                cal.set(Calendar.DAY_OF_MONTH, AppUtil.getDayOfMonth(mRelease.getDate()));
                // ACTION_EDIT with the event MIME type opens a calendar app's new-event editor;
                // begin and end are the same instant and allDay marks it a whole-day event titled
                // with the game name.
                Intent intent = new Intent(Intent.ACTION_EDIT);
                intent.setType("vnd.android.cursor.item/event");
                intent.putExtra("beginTime", cal.getTimeInMillis());
                intent.putExtra("allDay", true);
                intent.putExtra("endTime", cal.getTimeInMillis());
                intent.putExtra("title", mRelease.getGame().getName());
                startActivity(intent);
            }
        });
    }

    /**
     * Adds one chip per platform id; the first seven go in the main row and the rest in the second
     * row, which is made visible only then. Example: nine ids put indexes 0 to 6 in the first row
     * and 7 and 8 in the second.
     */
    public void initPlatforms(Release release) {
        List<Integer> platforms = release.getPlatforms();
        if (platforms != null) {
            for (int i = 0; i < platforms.size(); i++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                // Margins and padding here are raw pixel values, not density-scaled.
                params.setMargins(0, 0, 18, 0);
                TextView tpf = new TextView(getActivity());
                // Ids count up from 1 so each chip gets a distinct positive id.
                tpf.setId(i + 1);
                tpf.setLayoutParams(params);
                tpf.setPadding(8, 8, 8, 8);
                tpf.setTextSize(14);
                tpf.setGravity(Gravity.CENTER);
                tpf.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_text));
                // An id not listed matches no case and leaves the chip with no text or background,
                // but it is still added.
                switch (platforms.get(i)) {
                    case 3:
                        tpf.setText("Linux");
                        tpf.setBackgroundResource(R.drawable.round_linux);
                        break;
                    case 5:
                        tpf.setText("Wii");
                        tpf.setBackgroundResource(R.drawable.round_wii);
                        break;
                    case 6:
                        tpf.setText("Win");
                        tpf.setBackgroundResource(R.drawable.round_pc);
                        break;
                    case 9:
                        tpf.setText("PS3");
                        tpf.setBackgroundResource(R.drawable.round_ps3);
                        break;
                    case 12:
                        tpf.setText("Xbox 360");
                        tpf.setBackgroundResource(R.drawable.round_xbox360);
                        break;
                    case 14:
                        tpf.setText("Mac");
                        tpf.setBackgroundResource(R.drawable.round_mac);
                        break;
                    case 130:
                        tpf.setText("Nintendo Switch");
                        tpf.setBackgroundResource(R.drawable.round_switch);
                        break;
                    case 34:
                        tpf.setText("Android");
                        tpf.setBackgroundResource(R.drawable.round_android);
                        break;
                    case 37:
                        tpf.setText("3DS");
                        tpf.setBackgroundResource(R.drawable.round_3ds);
                        break;
                    case 39:
                        tpf.setText("IOS");
                        tpf.setBackgroundResource(R.drawable.round_ios);
                        break;
                    case 41:
                        tpf.setText("Wii U");
                        tpf.setBackgroundResource(R.drawable.round_wiiu);
                        break;
                    case 46:
                        tpf.setText("PS Vita");
                        tpf.setBackgroundResource(R.drawable.round_psvita);
                        break;
                    case 48:
                        tpf.setText("PS4");
                        tpf.setBackgroundResource(R.drawable.round_ps4);
                        break;
                    case 49:
                        tpf.setText("Xbox One");
                        tpf.setBackgroundResource(R.drawable.round_xboxone);
                        break;
                }

                if(i < 7) {
                    mPlatformsLayout.addView(tpf);
                } else {
                    mPlatformsLayoutExtra.setVisibility(View.VISIBLE);
                    mPlatformsLayoutExtra.addView(tpf);
                }
            }
        }
    }

    /**
     * Turns the release's GMT date into local midnight of that same calendar day and counts down
     * to it once a second; when the countdown ends, the header switches to the released state.
     */
    public void initCountdown(Release release){
        // Fields are read in GMT so year, month and day match the stored date rather than the
        // device zone.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        c.setTimeInMillis(release.getDate());
        int day = c.get(Calendar.DATE);
        boolean flag = false;
        LocalDate localDate = null;
        // step back the day until it is valid for the month
        while (!flag) {
            try {
                // Calendar months start at 0 and LocalDate months at 1, hence the +1; a day past
                // the month's end, such as 31 in a 30-day month, throws and the loop retries with
                // 30.
                localDate = LocalDate.of(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, day);
                flag = true;
            } catch (DateTimeException e) {
                day -= 1;
            }
        }
        // Midnight in the device's zone, so the countdown ends at the start of that day where the
        // user is.
        ZonedDateTime zonedDateTime = ZonedDateTime.of(localDate, LocalTime.of(0, 0, 0), ZoneId.of(TimeZone.getDefault().getID()));
        Instant instant = zonedDateTime.toInstant();

        // For a release already past the duration is zero or negative, and CountDownTimer then
        // finishes at once, showing the released state without ticking.
        Duration duration = Duration.between(Instant.now(), instant);
        mCountdownTimer = new CountDownTimer(duration.toMillis(), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Example: 90061000 ms gives 90061 s, 1501 min, 25 h and 1 day, shown as 1 day, 1
                // hour, 1 minute, 1 second after the modulo steps.
                long seconds = millisUntilFinished / 1000;
                long minutes = seconds / 60;
                long hours = minutes / 60;
                long days = hours / 24;
                mDaysTxt.setText(String.valueOf(days));
                mHoursText.setText(String.valueOf(hours % 24));
                mMinutesText.setText(String.valueOf(minutes % 60));
                mSecondsText.setText(String.valueOf(seconds % 60));
            }

            @Override
            public void onFinish() {
                mHeaderReleasesTitle.setText("Released on");
                mOutNowTxt.setVisibility(View.VISIBLE);
                mCountdownLayout.setVisibility(View.GONE);
                // Alarms only apply to releases still ahead, so the action goes once the date
                // arrives.
                mEditAlarms.setVisibility(View.GONE);
            }
        };
        mCountdownTimer.start();

        // Zero means no update time was stored, so the label keeps its layout text.
        long updatedAt = release.getUpdatedAt();
        if(updatedAt != 0){
            mTxtLastUpdatedOnRelease.setText("Release date last updated on " + mDateFormatterGMT.format(updatedAt));
        }
    }

    /**
     * Runs from onCreateView or onDataLoaded and needs the views to exist; it drops the loading
     * spinners, then fills category, summary, websites, the region release table and the game's
     * update time.
     */
    private void setGameInfo(Game game) {
        mGame = game;
        mSummaryLoading.setVisibility(View.GONE);
        mSocialLoading.setVisibility(View.GONE);
        mReleaseTableLoading.setVisibility(View.GONE);

        // Reverses the hype area's loading state; see loadHypeLayout.
        loadHypeLayout();

        if (game.getCategory() != null) {
            mCategoryText.setText(game.getCategory());
        }
        final String summary = game.getSummary();
        if (summary != null) {
            mTextSummary.setText(summary);
        } else {
            mTextSummary.setText("No summary available");
            // The placeholder has nothing to expand, so the toggle is hidden.
            mReadMore.setVisibility(View.GONE);
        }
        List<Website> websites = game.getWebsites();
        if (websites != null) {
            // The adapter receives the list as given; a null list shows the empty text instead.
            mWebsitesAdapter.setData(websites);
        } else {
            mWebsitesList.setVisibility(View.GONE);
            mNoWebsitesTxt.setVisibility(View.VISIBLE);
        }
        final List<ReleaseDate> releaseDates = game.getReleaseDates();
        if (releaseDates != null) {
            // Groups dates by region name, keeping each region's entries in input order.
            final Map<String, List<ReleaseDate>> regionsReleaseHashMap = new HashMap<>();
            for (ReleaseDate releaseDate: releaseDates) {
                String regionName = releaseDate.getRegionName();
                if (!regionsReleaseHashMap.containsKey(regionName)) {
                    regionsReleaseHashMap.put(regionName, new ArrayList<ReleaseDate>());
                }
                regionsReleaseHashMap.get(regionName).add(releaseDate);
            }
            if (!regionsReleaseHashMap.isEmpty()) {
                List<String> regions = new ArrayList<>();
                Set<String> regionsSet = regionsReleaseHashMap.keySet();
                for (String regionName: regionsSet) {
                    if (!regions.contains(regionName)) {
                        regions.add(regionName);
                    }
                }
                // Region names appear in the spinner sorted alphabetically.
                Collections.sort(regions);
                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(
                        getActivity(),
                        android.R.layout.simple_spinner_item,
                        regions
                );
                spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mSpinnerRegions.setAdapter(spinnerAdapter);

                // The raw saved name is matched here, not mRegion; if neither it nor Worldwide has
                // dates, the spinner keeps its first entry.
                String savedRegion = SharedPrefManager.read("region_new", "North America");
                if (regions.contains(savedRegion)) {
                    mSpinnerRegions.setSelection(spinnerAdapter.getPosition(savedRegion));
                } else if (regions.contains("Worldwide")) {
                    mSpinnerRegions.setSelection(spinnerAdapter.getPosition("Worldwide"));
                }
                // Set after the selection; Spinner reports the first selection when laid out, so
                // the table is built for the preselected region without a separate call.
                mSpinnerRegions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Every spinner entry is a key of the map, so the lookup finds that
                        // region's list.
                        initReleaseDatesTable(regionsReleaseHashMap.get(mSpinnerRegions.getSelectedItem().toString()));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) { }
                });
            }
        } else {
            // No dates at all: the empty text replaces the table and no spinner adapter is set.
            mNoReleaseDatesTxt.setVisibility(View.VISIBLE);
            mTableReleaseDates.setVisibility(View.GONE);
        }

        long updatedAt = game.getUpdatedAt();
        if(updatedAt != 0){
            // Formatted in GMT like the other dates on the page.
            mTxtLastUpdatedOnGame.setText("Game data last updated on " + mDateFormatterGMT.format(updatedAt));
        }
    }

    /**
     * Rebuilds the table from scratch on every region change: a header row, then one row per date
     * whose platform name is not empty.
     */
    public void initReleaseDatesTable(List<ReleaseDate> releaseDates) {
        mTableReleaseDates.removeAllViews();
        TableRow rowHead = new TableRow(getContext());
        TextView platformHead = new TextView(getContext());
        platformHead.setTextSize(16);
        platformHead.setText("Platform");
        rowHead.addView(platformHead);
        TextView releaseDateHead = new TextView(getContext());
        releaseDateHead.setTextSize(16);
        releaseDateHead.setText("Release Date");
        rowHead.addView(releaseDateHead);
        TextView daysLeftHead = new TextView(getContext());
        daysLeftHead.setTextSize(16);
        daysLeftHead.setText("Days left");
        rowHead.addView(daysLeftHead);
        mTableReleaseDates.addView(rowHead);

        for (int i = 0; i < releaseDates.size(); i++) {
            TableRow row = new TableRow(getContext());
            TextView platform = new TextView(getContext());
            String platformName = releaseDates.get(i).getPlatformName();
            // An entry with an empty platform name gets no row at all.
            if(!platformName.isEmpty()){
                platform.setTextSize(16);
                platform.setText(platformName);
                row.addView(platform);
                TextView releaseDate = new TextView(getContext());
                releaseDate.setTextSize(16);
                final long _releaseDate = releaseDates.get(i).getDate();
                releaseDate.setText(mDateFormatterGMT.format(_releaseDate));
                row.addView(releaseDate);
                TextView daysLeft = new TextView(getContext());
                daysLeft.setTextSize(16);
                // Zero or fewer days shows Now Out; 12 shows 12 days.
                final long daysBetween = AppUtil.daysBetween(_releaseDate);
                if (daysBetween <= 0) {
                    daysLeft.setText("Now Out");
                } else {
                    daysLeft.setText(daysBetween + " days");
                }
                row.addView(daysLeft);
                mTableReleaseDates.addView(row);
            }
        }
    }

    /**
     * Listens on the whole region node, not just this release. It updates on every change until
     * the next call replaces the listener or the view is destroyed.
     */
    private void initHypes(final long releaseId){

        // Removing first keeps at most one listener on the node, since onCreateView and the auth
        // listener can both call this.
        if (mHypesListener != null)
            mLikesRef.child("new_" + mRegion).removeEventListener(mHypesListener);
        mHypesListener = mLikesRef.child("new_" + mRegion).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A release with no hype node, such as one whose last hype was taken back, shows
                // "0 hypes" and the plain star.
                if(!dataSnapshot.child(String.valueOf(releaseId)).exists()){
                    mHypeCountTxt.setText("0 hypes");
                    mStarIcon.setImageResource(R.drawable.ic_star);
                } else {
                    // starCount is read as Long; onStarClicked writes it on every node it keeps.
                    long count = dataSnapshot.child(String.valueOf(releaseId)).child("starCount").getValue(Long.class);
                    mHypeCountTxt.setText(count + " hypes");
                    // Signed out, the star keeps whatever image it already has.
                    if(mAuth.getCurrentUser() != null){
                        if(dataSnapshot.child(String.valueOf(releaseId)).child("stars").hasChild(mAuth.getCurrentUser().getUid())){
                            mStarIcon.setImageResource(R.drawable.ic_star_yellow);
                        } else {
                            mStarIcon.setImageResource(R.drawable.ic_star);
                        }
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {}
        });

    }

    /**
     * Toggles the user's hype on this release's node in a transaction, so the database reruns
     * doTransaction on fresh data when clicks from several users collide. The screen is not
     * touched here; the hype listener shows the outcome.
     */
    private void onStarClicked(final Release release, final String uid) {
        final DatabaseReference postRef = mLikesRef.child("new_" + mRegion).child(String.valueOf(release.getId()));
        Transaction.Handler handler = new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                // Null means no node yet, so this is the release's first hype.
                Post p = mutableData.getValue(Post.class);
                if (p == null) {
                    p = new Post();
                    p.setStarCount(1);
                    // Stored dates are in seconds, divided down from the millis the app holds.
                    p.setDate(release.getDate() / 1000);

                    // A copy of the release with chosen fields and dates in seconds is stored
                    // inside the post.
                    Release _r = new Release();
                    _r.setDate(release.getDate() / 1000);
                    _r.setUpdatedAt(release.getUpdatedAt() / 1000);
                    _r.setGame(release.getGame());
                    _r.setM(release.getM());
                    _r.setY(release.getY());
                    _r.setHuman(release.getHuman());
                    _r.setPlatforms(release.getPlatforms());
                    _r.setId(release.getId());
                    _r.setRegion(release.getRegion());
                    p.setRelease(_r);
                    p.getStars().put(uid, true);
                    mutableData.setValue(p);
                    return Transaction.success(mutableData);
                }
                // A user already in "stars" is un-hyping, so the count drops and the entry is
                // removed; the last hype taken back deletes the node within the transaction.
                // Otherwise the count rises and the user is added, so one user counts at most once.
                if (p.getStars().containsKey(uid)) {
                    p.setStarCount(p.getStarCount() - 1);
                    if (p.getStarCount() == 0) {
                        mutableData.setValue(null);
                        return Transaction.success(mutableData);
                    }
                    p.getStars().remove(uid);
                } else {
                    p.setStarCount(p.getStarCount() + 1);
                    p.getStars().put(uid, true);
                }

                mutableData.setValue(p);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {

            }
        };
        // onComplete is empty, so a failed transaction leaves the display as it was.
        postRef.runTransaction(handler);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop, so sign-in changes are heard only while the fragment is started.
        mAuth.addAuthStateListener(mAuthListener);

    }

    @Override
    public void onStop() {
        super.onStop();
        // Added again by onStart.
        mAuth.removeAuthStateListener(mAuthListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The countdown and the hype listener update this view, so they end with it.
        if (mCountdownTimer != null)
            mCountdownTimer.cancel();
        if (mHypesListener != null)
            mLikesRef.child("new_" + mRegion).removeEventListener(mHypesListener);
    }

    @Override
    public void onDataLoaded(Game game) {
        // Called by the host once the game is fetched; the view must already exist because
        // setGameInfo writes into it.
        setGameInfo(game);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            // Takes the release the activity holds now; the click handlers read this field when
            // tapped, so they use the refreshed value.
            mRelease = ((GamePageActivity) getActivity()).getRelease();
        }
    }
}
