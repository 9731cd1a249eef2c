/*
 * Shows the signed-in Firebase account as a settings entry, or a sign-in button when no one is
 * signed in, and offers backup and restore of the local favorites. Backups go to the Realtime
 * Database node user_favorites/<uid>. onCreateView inflates the custom layout, and onBindView
 * looks up its views and wires the backup and restore handlers. onBindView also registers an auth
 * state listener that switches between the two panels and calls setUserInfo or removeUserInfo. The
 * constructor sets the shared Firebase references. Each bind sets mDatabaseHelper and
 * mAlarmReceiver, which the click handlers use.
 */
package com.fenritra.gamingreminder.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.fenritra.gamingreminder.R;
import com.fenritra.gamingreminder.alarm.AlarmReceiver;
import com.fenritra.gamingreminder.db.DatabaseHelper;
import com.fenritra.gamingreminder.model.UserFavoritesDB;
import com.fenritra.gamingreminder.model.db._Release;
import com.fenritra.gamingreminder.util.AppUtil;
import com.fenritra.gamingreminder.util.SharedPrefManager;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class PreferenceSignInInfo extends Preference {

    public static final String TAG = "PreferenceSignInInfo";

    /**
     * Holds the listener from the most recent onBindView, so the next bind can unregister it
     * before registering its own.
     */
    private FirebaseAuth.AuthStateListener mAuthListener;
    /**
     * Root of the Realtime Database; backup writes to user_favorites/<uid> below it and restore
     * reads from the same path.
     */
    private DatabaseReference mDatabaseRef;
    private FirebaseAuth mAuth;
    private DatabaseHelper mDatabaseHelper;
    /**
     * Replaced on every bind and handed to addRestoredRelease for each restored release.
     */
    private AlarmReceiver mAlarmReceiver;

    public PreferenceSignInInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDatabaseRef = FirebaseDatabase.getInstance().getReference();
        mAuth = FirebaseAuth.getInstance();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        final RelativeLayout signedInView = view.findViewById(R.id.signed_in_view);
        final TextView textName = view.findViewById(R.id.text_name);
        final TextView textEmail = view.findViewById(R.id.text_email);
        final CircleImageView avatar = view.findViewById(R.id.avatar);
        final Button btnSignOut = view.findViewById(R.id.sign_out);
        final Button backup = view.findViewById(R.id.backup);
        final Button restore = view.findViewById(R.id.restore);

        final RelativeLayout signedOutView = view.findViewById(R.id.signed_out_view);
        Button btnSignIn = view.findViewById(R.id.sign_in);

        // Set before any click handler can run, because backup and restore both read favorites
        // through it.
        mDatabaseHelper = DatabaseHelper.getDatabaseHelper(getContext());
        mAlarmReceiver = new AlarmReceiver();

        // Backup and restore buttons are hidden
        backup.setVisibility(View.GONE);
        restore.setVisibility(View.GONE);

        backup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtil.doesInternetWork(getContext())) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("Notice");
                    builder.setMessage("On successful back up, you'll be able to restore your favorites from any device " +
                            "when logged in with your current account");
                    builder.setPositiveButton("BACK-UP", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The favorites are read when the user confirms the dialog, not when
                            // it opened, so changes made while it was showing are included.
                            List<_Release> favorites = mDatabaseHelper.getAllFavorites();

                            UserFavoritesDB userFavoritesDB = new UserFavoritesDB();
                            userFavoritesDB.setFavorites(favorites);
                            // The time is stored as epoch milliseconds, and restore later formats
                            // it with the user's date format.
                            userFavoritesDB.setLastUpdatedOn(Calendar.getInstance().getTimeInMillis());

                            // setValue replaces the whole node for this uid, so each backup
                            // overwrites the previous one for the account.
                            mDatabaseRef.child("user_favorites")
                                    .child(mAuth.getCurrentUser().getUid())
                                    .setValue(userFavoritesDB);

                            // The toast appears as soon as the write is issued; it does not wait
                            // for the write to complete.
                            Toast.makeText(getContext(), "Successfully backed-up your favorites", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    });

                    builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    AlertDialog alertDialog = builder.create();

                    // No dialog is shown while the hosting activity is finishing, because showing
                    // one on a finishing activity can raise a window error. The cast requires this
                    // preference's context to be an Activity.
                    if (((Activity) getContext()).isFinishing())
                        return;

                    alertDialog.show();

                } else
                    Toast.makeText(getContext(), getContext().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        });

        // The pattern comes from the "date_format_new" preference, falling back to the default
        // resource. It is built once per bind, so a changed format only applies after the next
        // bind.
        final SimpleDateFormat dateFormat = new SimpleDateFormat(
                SharedPrefManager.read(
                        "date_format_new",
                        getContext().getString(R.string.default_date_format)
                )
        );

        restore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtil.doesInternetWork(getContext())) {

                    // onDataChange runs once, with the current value, so a later backup to this
                    // node does not restore again.
                    mDatabaseRef.child("user_favorites")
                            .child(mAuth.getCurrentUser().getUid())
                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {

                                    // No node under this uid means the account has never been
                                    // backed up, and nothing local changes.
                                    if (!dataSnapshot.exists()) {
                                        Toast.makeText(getContext(), "No backed-up database found", Toast.LENGTH_SHORT).show();
                                        return;
                                    }

                                    final UserFavoritesDB userFavoritesDB = dataSnapshot.getValue(UserFavoritesDB.class);

                                    // A backup whose favorites list is null or empty is reported,
                                    // and the local favorites are kept.
                                    if (userFavoritesDB != null &&
                                            (userFavoritesDB.favorites == null || userFavoritesDB.favorites.isEmpty())) {
                                        Toast.makeText(getContext(), "Empty database found", Toast.LENGTH_SHORT).show();
                                        return;
                                    }

                                    //Check if our database isn't empty
                                    if (!mDatabaseHelper.getAllFavorites().isEmpty()) {

                                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                        builder.setTitle("Warning");
                                        // lastUpdatedOn holds epoch milliseconds from the backup,
                                        // shown with the pattern chosen at bind time.
                                        builder.setMessage("This will overwrite your current favorites list. You last backed-up your database on " +
                                                dateFormat.format(userFavoritesDB.lastUpdatedOn));
                                        builder.setPositiveButton("RESTORE", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                mDatabaseHelper.resetDatabase();
                                                for (_Release release : userFavoritesDB.favorites)
                                                    mDatabaseHelper.addRestoredRelease(getContext(), release, mAlarmReceiver);
                                                Toast.makeText(getContext(), "Database successfully restored", Toast.LENGTH_SHORT).show();
                                                dialog.dismiss();
                                            }
                                        });

                                        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });

                                        AlertDialog alertDialog = builder.create();

                                        if (((Activity) getContext()).isFinishing())
                                            return;

                                        alertDialog.show();

                                    } else {

                                        //No local favorites, so restore without asking
                                        for (_Release release : userFavoritesDB.favorites)
                                            mDatabaseHelper.addRestoredRelease(getContext(), release, mAlarmReceiver);
                                        Toast.makeText(getContext(), "Database successfully restored", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    // Runs when the read is refused or fails; nothing local is
                                    // touched.
                                    Toast.makeText(getContext(), "Problem occurred. Please try again at a later time", Toast.LENGTH_SHORT).show();
                                }
                            });
                } else
                    Toast.makeText(getContext(), getContext().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        });

        // Firebase calls this once when it is registered and again on every sign-in and sign-out.
        // The panel swap therefore also sets the initial state. The listener of an earlier bind is
        // removed first, so only the views bound last follow the auth state.
        if (mAuthListener != null)
            mAuth.removeAuthStateListener(mAuthListener);
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                // Besides toggling the panels, each auth change rewires the matching button, so
                // the panel shown always has a working click handler.
                if (firebaseAuth.getCurrentUser() != null) {
                    signedInView.setVisibility(View.VISIBLE);
                    signedOutView.setVisibility(View.GONE);
                    setUserInfo(btnSignOut, textName, textEmail, avatar);
                } else {
                    signedInView.setVisibility(View.GONE);
                    signedOutView.setVisibility(View.VISIBLE);
                    removeUserInfo(btnSignIn);
                }

            }
        };

        mAuth.addAuthStateListener(mAuthListener);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The superclass view is discarded; the returned custom layout is what onBindView later
        // searches for its ids.
        super.onCreateView(parent);
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        return mInflater.inflate(R.layout.sign_in_info, parent, false);

    }

    /**
     * Only makes the sign-in button open SignInActivity. The name, email and avatar views keep
     * their old contents and are hidden along with the signed-in panel.
     */
    private void removeUserInfo(Button btnSignIn) {
        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), SignInActivity.class));
            }
        });
    }

    private void setUserInfo(Button btnSignOut, TextView name,
                             TextView email, CircleImageView avatar) {

        btnSignOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check makes a second tap after sign-out do nothing. signOut triggers
                // the auth listener, which switches to the signed-out panel.
                if (mAuth.getCurrentUser() != null) {
                    mAuth.signOut();
                    Toast.makeText(getContext(), "You have successfully signed out", Toast.LENGTH_SHORT).show();
                }
            }
        });

        FirebaseUser firebaseUser = mAuth.getCurrentUser();
        if (firebaseUser != null) {
            // Each provider entry writes the same three views, so the last entry in
            // getProviderData is what stays shown. With two entries, the second one's name, email
            // and photo remain.
            for (UserInfo profile : firebaseUser.getProviderData()) {
                // Id of the provider (ex: google.com)
                String providerId = profile.getProviderId();

                // UID specific to the provider
                String uid = profile.getUid();

                // Name, email address, and profile photo Url
                String getName = profile.getDisplayName();
                String getEmail = profile.getEmail();
                Uri getAvatar = profile.getPhotoUrl();
                name.setText(getName);
                email.setText(getEmail);
                // Picasso loads the photo URL asynchronously, resized to fit the view and
                // center-cropped.
                Picasso.with(getContext()).load(getAvatar).fit().centerCrop().into(avatar);
            }
        }
    }
}
