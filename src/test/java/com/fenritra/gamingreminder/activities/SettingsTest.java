/*
 * Checks SettingsActivity end to end: a preference row is clicked or a list entry picked, and then
 * the test checks the value stored through SharedPrefManager and how MainActivity reacts to it.
 * Other tests cover SignInActivity and the account row, and backup and restore of local favorites
 * through the Firebase database. setUp resets TestData and marks the app as launched before, so
 * MainActivity never starts sign-in here. Rows are reached through the PreferenceFragment's
 * ListView by preference order, and list choices through the latest AlertDialog.
 */
package com.fenritra.gamingreminder.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.preference.PreferenceFragment;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenritra.gamingreminder.R;
import com.fenritra.gamingreminder.TestData;
import com.fenritra.gamingreminder.db.DatabaseHelper;
import com.fenritra.gamingreminder.model.UserFavoritesDB;
import com.fenritra.gamingreminder.model.db._Release;
import com.fenritra.gamingreminder.util.SharedPrefManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The tall screen keeps the preference rows and Home rows laid out, so they can be found by
 * position.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1024dp")
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        TestData.reset();
        TestData.notFirstLaunch();
    }

    /** A region picked in the settings is saved where the app reads it, and Home reloads for it on return. */
    @Test
    public void regionPickedInSettingsReloadsHome() throws Exception {
        // A day offset of 0 puts both documents in the current month, the page homeTitles reads.
        TestData.firestore(TestData.map(
                "new_north_america", TestData.map("1", TestData.releaseDoc(1, 11, "Here", 0, 6)),
                "new_europe", TestData.map("2", TestData.releaseDoc(2, 12, "There", 0, 6))));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TestData.idle();
        assertEquals(List.of("Here"), homeTitles(main.get()));
        // Pausing and stopping MainActivity mirrors leaving it for the settings; restart then
        // resume brings it back.
        main.pause().stop();

        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TestData.idle();
        clickRow(settings, "region_new");
        // Entry 1 of the region list is Europe, as the stored value shows.
        pick(1);
        assertEquals("Europe", SharedPrefManager.read("region_new", ""));

        main.restart().resume();
        TestData.idle();
        assertEquals(List.of("There"), homeTitles(main.get()));
    }

    /** Theme, starting page, date format and covers rows save what the app reads; the next start opens the chosen page in the dark theme. */
    @Test
    public void settingsRowsSaveWhatTheAppReads() {
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TestData.idle();
        // Tapping a checkbox row toggles it, so one tap stores true.
        clickRow(settings, "app_theme_new");
        clickRow(settings, "starting_page");
        // Entry 1 of the starting pages is Favorites and entry 3 of the date formats is
        // "dd/MM/yyyy".
        pick(1);
        clickRow(settings, "date_format_new");
        pick(3);
        clickRow(settings, "hide_covers");

        assertTrue(SharedPrefManager.read("app_theme_new", false));
        assertEquals("Favorites", SharedPrefManager.read("starting_page", ""));
        assertEquals("dd/MM/yyyy", SharedPrefManager.read("date_format_new", ""));
        assertTrue(SharedPrefManager.read("hide_covers", false));

        // The theme and selected tab are already set once setup() returns, so no idle is needed
        // before checking them.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TypedValue light = new TypedValue();
        main.getTheme().resolveAttribute(android.R.attr.isLightTheme, light, true);
        assertEquals(0, light.data);
        assertEquals(R.id.action_favorites, ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).getSelectedItemId());
    }

    /** Sign-in needs a password, then finishes with RESULT_OK; the settings panel shows the account and signs out; a rebound panel alone follows the next sign-in. */
    @Test
    public void signInThenSignOutFromSettings() {
        Activity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((EditText) signIn.findViewById(R.id.email)).setText("ana@example.com");
        // With only the email filled, the button shows a toast and the activity stays open.
        signIn.findViewById(R.id.sign_in_button).performClick();
        TestData.idle();
        assertEquals("The password is missing.", ShadowToast.getTextOfLatestToast());
        assertFalse(signIn.isFinishing());

        ((EditText) signIn.findViewById(R.id.password)).setText("secret");
        signIn.findViewById(R.id.sign_in_button).performClick();
        TestData.idle();
        assertTrue(signIn.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());

        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TestData.idle();
        View account = accountRow(settings);
        assertEquals(View.VISIBLE, account.findViewById(R.id.signed_in_view).getVisibility());
        assertEquals(View.GONE, account.findViewById(R.id.signed_out_view).getVisibility());
        // The name shown is the part of the email before "@".
        assertEquals("ana", ((TextView) account.findViewById(R.id.text_name)).getText().toString());
        assertEquals("ana@example.com", ((TextView) account.findViewById(R.id.text_email)).getText().toString());

        account.findViewById(R.id.sign_out).performClick();
        TestData.idle();
        assertEquals(View.GONE, account.findViewById(R.id.signed_in_view).getVisibility());
        assertEquals(View.VISIBLE, account.findViewById(R.id.signed_out_view).getVisibility());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        ListView list = preferenceList(settings);
        // Asking the adapter for this row with no view to reuse binds a fresh account panel.
        View rebound = list.getAdapter().getView(list.getPositionForView(account), null, list);
        FirebaseAuth.getInstance().signInWithEmailAndPassword("ana@example.com", "secret");
        TestData.idle();
        // Only the freshly bound panel follows the sign-in; the earlier one stays signed out.
        assertEquals(View.VISIBLE, rebound.findViewById(R.id.signed_in_view).getVisibility());
        assertEquals(View.GONE, account.findViewById(R.id.signed_in_view).getVisibility());
    }

    /** Backup stores the favorites under user_favorites/<uid>; restore replaces the local favorites with them. */
    @Test
    public void backupThenRestoreFavorites() {
        // Signing in first gives backup and restore a uid to use under user_favorites.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("ana@example.com", "secret");
        TestData.idle();
        DatabaseHelper db = DatabaseHelper.getDatabaseHelper(TestData.context());
        _Release saved = new _Release(TestData.release(TestData.releaseDoc(1, 11, "Saved", 10, 6)));
        db.addFavorite(saved);
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TestData.idle();
        View account = accountRow(settings);

        account.findViewById(R.id.backup).performClick();
        // Backup asks for confirmation, and the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestData.idle();
        UserFavoritesDB backup = backedUp(FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertEquals(1, backup.favorites.size());
        assertEquals("Saved", backup.favorites.get(0).getGame().getName());

        // The local favorites are changed so the restore has something to replace: "Saved" is
        // removed and "Later" added.
        db.deleteRelease(saved);
        db.addFavorite(new _Release(TestData.release(TestData.releaseDoc(2, 12, "Later", 20, 48))));
        account.findViewById(R.id.restore).performClick();
        // The idle lets the restore dialog appear before its positive button is taken from the
        // latest dialog.
        TestData.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestData.idle();

        List<_Release> favorites = db.getAllFavorites();
        // A single favorite with id 1 and platforms [6] shows that the restore replaced "Later"
        // and did not merge with it.
        assertEquals(1, favorites.size());
        assertEquals(1, favorites.get(0).getId());
        assertEquals("Saved", favorites.get(0).getGame().getName());
        assertEquals(List.of(6), favorites.get(0).getPlatforms());
    }

    private static UserFavoritesDB backedUp(String uid) {
        // A one-element array lets the anonymous listener store the value, because captured locals
        // must be effectively final.
        final UserFavoritesDB[] value = new UserFavoritesDB[1];
        FirebaseDatabase.getInstance().getReference().child("user_favorites").child(uid)
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        value[0] = snapshot.getValue(UserFavoritesDB.class);
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        // The listener fires while idling, and value[0] stays null if nothing is stored at that
        // path.
        TestData.idle();
        return value[0];
    }

    private static ListView preferenceList(Activity settings) {
        // PreferenceFragment is a framework fragment, so it is found through getFragmentManager()
        // and not the support manager.
        android.app.Fragment fragment = settings.getFragmentManager().findFragmentById(R.id.settings_container);
        return fragment.getView().findViewById(android.R.id.list);
    }

    /** Clicks the settings row of the preference with this key, as the user taps it. */
    private static void clickRow(Activity settings, String key) {
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.settings_container);
        // The preference's order is used as its row position in the list.
        int position = fragment.findPreference(key).getOrder();
        ListView list = preferenceList(settings);
        shadowOf(list).performItemClick(position);
        TestData.idle();
    }

    /** Picks an entry in the list dialog the last click opened. */
    private static void pick(int item) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        TestData.idle();
    }

    private static View accountRow(Activity settings) {
        ListView list = preferenceList(settings);
        // Only attached children are searched; the account row is the one that contains
        // signed_in_view.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.signed_in_view) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no account row");
    }

    private static List<String> homeTitles(MainActivity main) {
        // Same month filter as Home uses, month 1-based, for the current month only.
        Calendar month = Calendar.getInstance();
        String filter = (month.get(Calendar.MONTH) + 1) + "_" + month.get(Calendar.YEAR);
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments() != null && filter.equals(fragment.getArguments().getString("fragment_filter"))) {
                RecyclerView list = fragment.getView().findViewById(R.id.recyclerView_upcoming_list);
                List<String> titles = new ArrayList<>();
                for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                    // Each adapter position must already be laid out, or the holder is null.
                    View row = list.findViewHolderForAdapterPosition(i).itemView;
                    titles.add(((TextView) row.findViewById(R.id.title)).getText().toString());
                }
                return titles;
            }
        }
        throw new AssertionError("no page for " + filter);
    }
}
