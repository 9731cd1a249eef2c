/*
 * Binds one list row either to a Release, optionally wrapped in a Like, or to a searched Game. It
 * fills the title, date, cover and up to eight platform tags, then opens GamePageActivity with the
 * bound object when the row is tapped. Callers have to inject the context, database helper, date
 * format and the cover and region flags through the setters before binding, because the bind
 * methods read those fields without checking them. Each bind starts from resetReleaseFields, so a
 * recycled holder keeps no text, cover, tags or heart state from its previous item. The
 * mIsSearchObject flag chooses which object onClick serializes, so it has to agree with the bind
 * method that was used.
 */
package com.fenritra.gamingreminder.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenritra.gamingreminder.R;
import com.fenritra.gamingreminder.activities.GamePageActivity;
import com.fenritra.gamingreminder.alarm.AlarmReceiver;
import com.fenritra.gamingreminder.db.DatabaseHelper;
import com.fenritra.gamingreminder.listeners.FavoriteOnClickListener;
import com.fenritra.gamingreminder.util.SharedPrefManager;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ReleaseHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    protected TextView mTxtGameTitle;
    protected TextView mTxtReleaseDate;
    protected ImageView mCoverImageView;
    protected CardView mCoverThumbnail;
    private CardView mHypeLayout;
    private TextView mHypeCount;
    protected LinearLayout mReleaseGamePlatformsLayout;
    private RelativeLayout mAddToFavorite;
    private ImageView mHeartIcon;

    /**
     * Tag views in slot order platform_1 to platform_8. The list size of eight caps how many
     * platforms a row can show; any platforms beyond the eighth after sorting are not drawn.
     */
    protected List<TextView> mListPlatformsTxtView;

    /**
     * True makes onClick send mGame under "SearchedGame"; false sends mRelease under
     * "UpcomingRelease".
     */
    private boolean mIsSearchObject = false;
    /**
     * When true, loadCover loads nothing and hides the whole thumbnail card.
     */
    protected boolean mIsCoversHidden;
    /**
     * When true, setName reads the region of mRelease, so a release has to be stored before the
     * title is set.
     */
    protected boolean mIsShowRegion;
    protected Context mContext;
    protected Release mRelease;
    /**
     * Written only by setGameDetails; it is read only by onClick when the search flag is on.
     */
    private Game mGame;

    private AlarmReceiver mAlarmReceiver;
    protected DatabaseHelper mDatabaseHelper;
    /**
     * Read only by setGameDetails, which fails if this has not been injected first.
     */
    private DateFormat mReleaseDateFormat;

    /**
     * Registers the holder itself as the row's click listener and looks up every child view once,
     * so later binds only update views that are already found.
     */
    public ReleaseHolder(View itemView) {
        super(itemView);

        itemView.setOnClickListener(this);
        mTxtGameTitle = itemView.findViewById(R.id.title);
        mTxtReleaseDate = itemView.findViewById(R.id.release_date);
        mCoverImageView = itemView.findViewById(R.id.cover);
        mCoverThumbnail = itemView.findViewById(R.id.thumbnail);
        mHypeLayout = itemView.findViewById(R.id.hype_count_layout);
        mHypeCount = itemView.findViewById(R.id.hype_count);
        mReleaseGamePlatformsLayout = itemView.findViewById(R.id.release_platforms);
        mAddToFavorite = itemView.findViewById(R.id.favorite);
        mHeartIcon = itemView.findViewById(R.id.favorite_icon);

        // List of Platform TextViews
        mListPlatformsTxtView = new ArrayList<>();
        TextView platform1 = itemView.findViewById(R.id.platform_1);
        TextView platform2 = itemView.findViewById(R.id.platform_2);
        TextView platform3 = itemView.findViewById(R.id.platform_3);
        TextView platform4 = itemView.findViewById(R.id.platform_4);
        TextView platform5 = itemView.findViewById(R.id.platform_5);
        TextView platform6 = itemView.findViewById(R.id.platform_6);
        TextView platform7 = itemView.findViewById(R.id.platform_7);
        TextView platform8 = itemView.findViewById(R.id.platform_8);

        // The order of these adds fixes the slot order. After sorting, slot i shows the i-th
        // smallest platform code.
        mListPlatformsTxtView.add(platform1);
        mListPlatformsTxtView.add(platform2);
        mListPlatformsTxtView.add(platform3);
        mListPlatformsTxtView.add(platform4);
        mListPlatformsTxtView.add(platform5);
        mListPlatformsTxtView.add(platform6);
        mListPlatformsTxtView.add(platform7);
        mListPlatformsTxtView.add(platform8);
    }

    /**
     * With regionName R and name N the title reads "[R] N". The region code comes from mRelease,
     * so with the flag on this must run after a release is stored.
     */
    public void setName(String name) {
        if(mIsShowRegion) {
            String regionName = SharedPrefManager.getRegionName(mRelease.getRegion());
            mTxtGameTitle.setText("[" + regionName + "] " + name);
        } else
            mTxtGameTitle.setText(name);
    }

    public void setReleaseDate(String date) {
        mTxtReleaseDate.setText(date);
    }

    public List<TextView> getListPlatformsTxtView() {
        return mListPlatformsTxtView;
    }

    public void setImage(Drawable drawable) {
        mCoverImageView.setImageDrawable(drawable);
    }

    /**
     * Clears the text, copies the release-date view's background onto every tag and hides it, as
     * the layout starts it. This undoes the per-platform tags a recycled holder still carries.
     */
    public void resetPlatformsTxt() {
        // Walks all eight slots, not only the ones the previous bind filled, because the number of
        // tags shown can differ from item to item.
        for (int i = 0; i < mListPlatformsTxtView.size(); i++) {
            mListPlatformsTxtView.get(i).setVisibility(View.GONE);
            mListPlatformsTxtView.get(i).setText("");
            mListPlatformsTxtView.get(i).setBackground(mTxtReleaseDate.getBackground());
        }
    }

    /**
     * Starts the activity from the clicked view's context with one Serializable extra. The two
     * cases use different keys. If nothing was bound for the chosen case, a null value is put
     * under that key.
     */
    @Override
    public void onClick(View view) {
        Intent intent = new Intent(view.getContext(), GamePageActivity.class);
        Bundle b = new Bundle();

        if (mIsSearchObject)
            b.putSerializable("SearchedGame", mGame);
        else
            b.putSerializable("UpcomingRelease", mRelease);

        intent.putExtras(b);
        view.getContext().startActivity(intent);
    }

    /**
     * Makes the hype badge visible and shows the star count as plain digits, for example 42
     * becomes "42". It then binds the like's release. The badge views are set before setDetails
     * because setDetails and resetReleaseFields never touch them.
     */
    public void setTrendingDetails(Like like) {
        mHypeLayout.setVisibility(View.VISIBLE);
        mHypeCount.setText(String.valueOf(like.getStarCount()));
        setDetails(like.getRelease());
    }

    /**
     * Returns the row to a blank state before a new bind: plain heart, empty title and date, no
     * cover, cleared tags. The title is cleared without setName, which would read the region of a
     * release that may not be bound yet.
     */
    public void resetReleaseFields() {
        // ic_favorite is the plain heart. setDetails switches to the red one only when the
        // database helper reports that the release is a favorite.
        mHeartIcon.setImageResource(R.drawable.ic_favorite);
        mTxtGameTitle.setText("");
        setReleaseDate("");
        setImage(null);
        resetPlatformsTxt();
    }

    /**
     * Requires mDatabaseHelper and mContext to be injected. A null release leaves the blank row
     * and installs no favorite listener. A release whose game is null still gets platform tags and
     * heart state, but keeps an empty title, date and cover.
     */
    public void setDetails(Release release) {
        resetReleaseFields();
        // Stored before setName runs, because setName reads this release's region when the region
        // prefix is on.
        mRelease = release;

        if(mRelease != null) {
            GameRelease game = mRelease.getGame();
            if (game != null) {
                setName(game.getName());
                setReleaseDate(mRelease.getHuman());
                loadCover(game.getCover());
            }

            initReleaseGamePlatformsLayout(mRelease.getPlatforms());
            // Asks the database helper on every bind, so the heart reflects the stored favorites
            // at the time the row is bound.
            if (mDatabaseHelper.favoriteExists(mRelease))
                mHeartIcon.setImageResource(R.drawable.ic_favorite_red);

            // Favorite onClick callback
            mAddToFavorite.setOnClickListener(new FavoriteOnClickListener(mContext, release, mHeartIcon));
        }
    }

    /**
     * Sorts the given list in place, so the caller's list stays in ascending order afterwards.
     * Slots fill until either the list or the eight slots run out. With ten platforms only the
     * eight smallest codes show; with three, slots 4 to 8 stay hidden by the earlier reset. A null
     * list shows no tags.
     */
    protected void initReleaseGamePlatformsLayout(List<Integer> platforms) {
        if (platforms != null) {
            Collections.sort(platforms);
            List<TextView> listPlatformsTxtView = getListPlatformsTxtView();
            for (int i = 0; (i < platforms.size()) && (i < listPlatformsTxtView.size()); i++) {
                TextView txtView = listPlatformsTxtView.get(i);
                txtView.setVisibility(View.VISIBLE);
                initPlatformsTags(txtView, platforms.get(i));
            }
        }
    }

    /**
     * Knows only fourteen codes. Any other code leaves the slot visible with the empty text and
     * copied background set by resetPlatformsTxt, so it appears as a blank tag. setGameDetails
     * uses a wider table whose default is "N/A".
     */
    private void initPlatformsTags(TextView txtView, int i) {
        switch (i) {
            case 3:
                txtView.setText("Linux");
                txtView.setBackgroundResource(R.drawable.round_linux);
                break;

            case 12:
                txtView.setText("Xbox 360");
                txtView.setBackgroundResource(R.drawable.round_xbox360);
                break;

            case 130:
                txtView.setText("Nintendo Switch");
                txtView.setBackgroundResource(R.drawable.round_switch);
                break;

            case 37:
                txtView.setText("3DS");
                txtView.setBackgroundResource(R.drawable.round_3ds);
                break;

            case 5:
                txtView.setText("Wii");
                txtView.setBackgroundResource(R.drawable.round_wii);
                break;

            case 41:
                txtView.setText("Wii U");
                txtView.setBackgroundResource(R.drawable.round_wiiu);
                break;

            case 9:
                txtView.setText("PS3");
                txtView.setBackgroundResource(R.drawable.round_ps3);
                break;

            case 48:
                txtView.setText("PS4");
                txtView.setBackgroundResource(R.drawable.round_ps4);
                break;

            case 46:
                txtView.setText("PS Vita");
                txtView.setBackgroundResource(R.drawable.round_psvita);
                break;

            case 34:
                txtView.setText("Android");
                txtView.setBackgroundResource(R.drawable.round_android);
                break;

            case 14:
                txtView.setText("Mac");
                txtView.setBackgroundResource(R.drawable.round_mac);
                break;

            case 49:
                txtView.setText("Xbox One");
                txtView.setBackgroundResource(R.drawable.round_xboxone);
                break;

            case 6:
                txtView.setText("Win");
                txtView.setBackgroundResource(R.drawable.round_pc);
                break;

            case 39:
                txtView.setText("IOS");
                txtView.setBackgroundResource(R.drawable.round_ios);
                break;
        }
    }

    /**
     * Binds a searched game instead of a release and hides the favorite button for the row.
     * Requires mReleaseDateFormat and, for the cover, mContext to be injected first. The context
     * argument is not what loadCover uses; loadCover reads mContext.
     */
    public void setGameDetails(Context context, Game game) {
        resetReleaseFields();
        resetPlatformsTxt();
        // setName runs before mGame is stored and reads mRelease for the region prefix, not this
        // game.
        setName(game.getName());
        mGame = game;
        mAddToFavorite.setVisibility(View.GONE);

        // Date(long) takes milliseconds since the epoch, so getFirstReleaseDate is formatted on
        // that basis. A value of 0 would print the epoch date in the formatter's time zone.
        Date releaseDate = new Date(game.getFirstReleaseDate());
        setReleaseDate(mReleaseDateFormat.format(releaseDate));

        loadCover(game.getCover());

        List<Integer> platforms = game.getPlatforms();
        if (platforms != null) {
            // Sorts the game's own list in place, then fills slots exactly as
            // initReleaseGamePlatformsLayout does, capped at eight.
            Collections.sort(platforms);
            List<TextView> listPlatformsTxtView = getListPlatformsTxtView();
            for (int i = 0; (i < platforms.size()) && (i < listPlatformsTxtView.size()); i++) {
                TextView txtView = listPlatformsTxtView.get(i);
                txtView.setVisibility(View.VISIBLE);

                // Codes that have their own drawable get it; the rest share round_default. Any
                // code without a case shows "N/A" on round_default. Example: 52 shows "Arcade" on
                // round_default, and 1 shows "N/A".
                switch (platforms.get(i)) {
                    case 3:
                        txtView.setText("Linux");
                        txtView.setBackgroundResource(R.drawable.round_linux);
                        break;
                    case 12:
                        txtView.setText("Xbox 360");
                        txtView.setBackgroundResource(R.drawable.round_xbox360);
                        break;
                    case 130:
                        txtView.setText("Nintendo Switch");
                        txtView.setBackgroundResource(R.drawable.round_switch);
                        break;
                    case 37:
                        txtView.setText("3DS");
                        txtView.setBackgroundResource(R.drawable.round_3ds);
                        break;
                    case 5:
                        txtView.setText("Wii");
                        txtView.setBackgroundResource(R.drawable.round_wii);
                        break;
                    case 41:
                        txtView.setText("Wii U");
                        txtView.setBackgroundResource(R.drawable.round_wiiu);
                        break;
                    case 9:
                        txtView.setText("PS3");
                        txtView.setBackgroundResource(R.drawable.round_ps3);
                        break;
                    case 48:
                        txtView.setText("PS4");
                        txtView.setBackgroundResource(R.drawable.round_ps4);
                        break;
                    case 46:
                        txtView.setText("PS Vita");
                        txtView.setBackgroundResource(R.drawable.round_psvita);
                        break;
                    case 34:
                        txtView.setText("Android");
                        txtView.setBackgroundResource(R.drawable.round_android);
                        break;
                    case 14:
                        txtView.setText("Mac");
                        txtView.setBackgroundResource(R.drawable.round_mac);
                        break;
                    case 49:
                        txtView.setText("Xbox One");
                        txtView.setBackgroundResource(R.drawable.round_xboxone);
                        break;
                    case 6:
                        txtView.setText("Win");
                        txtView.setBackgroundResource(R.drawable.round_pc);
                        break;
                    case 39:
                        txtView.setText("IOS");
                        txtView.setBackgroundResource(R.drawable.round_ios);
                        break;
                    case 25:
                        txtView.setText("Amstrad CPC");
                        txtView.setBackgroundResource(R.drawable.round_default);
                        break;
                    case 11:
                        txtView.setText("Xbox");
                        txtView.setBackgroundResource(R.drawable.round_default);
                        break;
                    case 38:
                        txtView.setText("PSP");
                        txtView.setBackgroundResource(R.drawable.round_default);
                        break;
                    case 20:
                        txtView.setText("Nintendo DS");
                        txtView.setBackgroundResource(R.drawable.round_default);
                        break;
                    case 44:
                        txtView.setText("Tapwave Zodiac");
                        txtView.setBackgroundResource(R.drawable.round_default);
                        break;
                    case 16:
                        txtView.setText("Amiga");
                        txtView.setBackgroundResource(R.drawable.round_default);
                        break;
                    case 27:
                        txtView.setText("MSX");
                        txtView.setBackgroundResource(R.drawable.round_default);
                        break;
                    case 35:
                        txtView.setText("Sega Game Gear");
                        txtView.setBackgroundResource(R.drawable.round_default);
                        break;
                    case 42:
                        txtView.setText("N-Gage");
                        txtView.setBackgroundResource(R.drawable.round_default);
                        break;
                    case 32:
                        txtView.setText("Sega Saturn");
                        txtView.setBackgroundResource(R.drawable.round_default);
                        break;
                    case 7:
                        txtView.setText("PS1");
                        txtView.setBackgroundResource(R.drawable.round_default);
                        break;
                    case 19:
                        txtView.setText("SNES");
                        txtView.setBackgroundResource(R.drawable.round_default);
                        break;
                    case 13:
                        txtView.setText("PC DOS");
                        txtView.setBackgroundResource(R.drawable.round_default);
                        break;
                    case 15:
                        txtView.setText("Commodore C64/128");
                        txtView.setBackgroundResource(R.drawable.round_default);
                        break;
                    case 8:
                        txtView.setText("PS2");
                        txtView.setBackgroundResource(R.drawable.round_default);
                        break;
                    case 30:
                        txtView.setText("Sega 32X");
                        txtView.setBackgroundResource(R.drawable.round_default);
                        break;
                    case 18:
                        txtView.setText("NES");
                        txtView.setBackgroundResource(R.drawable.round_default);
                        break;
                    case 59:
                        txtView.setText("Atari 2600");
                        txtView.setBackgroundResource(R.drawable.round_default);
                        break;
                    case 24:
                        txtView.setText("Game Boy Advance");
                        txtView.setBackgroundResource(R.drawable.round_default);
                        break;
                    case 23:
                        txtView.setText("Dreamcast");
                        txtView.setBackgroundResource(R.drawable.round_default);
                        break;
                    case 55:
                        txtView.setText("Mobile");
                        txtView.setBackgroundResource(R.drawable.round_default);
                        break;
                    case 58:
                        txtView.setText("Super Famicom");
                        txtView.setBackgroundResource(R.drawable.round_default);
                        break;
                    case 22:
                        txtView.setText("Game Boy Color");
                        txtView.setBackgroundResource(R.drawable.round_default);
                        break;
                    case 21:
                        txtView.setText("GameCube");
                        txtView.setBackgroundResource(R.drawable.round_gamecube);
                        break;
                    case 56:
                        txtView.setText("WiiWare");
                        txtView.setBackgroundResource(R.drawable.round_default);
                        break;
                    case 33:
                        txtView.setText("Game Boy");
                        txtView.setBackgroundResource(R.drawable.round_default);
                        break;
                    case 51:
                        txtView.setText("Family Computer Disk System");
                        txtView.setBackgroundResource(R.drawable.round_default);
                        break;
                    case 36:
                        txtView.setText("Xbox Live Arcade");
                        txtView.setBackgroundResource(R.drawable.round_default);
                        break;
                    case 50:
                        txtView.setText("3DO Interactive Multiplayer");
                        txtView.setBackgroundResource(R.drawable.round_default);
                        break;
                    case 29:
                        txtView.setText("Sega Mega Drive/Genesis");
                        txtView.setBackgroundResource(R.drawable.round_default);
                        break;
                    case 52:
                        txtView.setText("Arcade");
                        txtView.setBackgroundResource(R.drawable.round_default);
                        break;
                    case 53:
                        txtView.setText("MSX2");
                        txtView.setBackgroundResource(R.drawable.round_default);
                        break;
                    case 4:
                        txtView.setText("Nintendo 64");
                        txtView.setBackgroundResource(R.drawable.round_default);
                        break;
                    case 26:
                        txtView.setText("ZX Spectrum");
                        txtView.setBackgroundResource(R.drawable.round_default);
                        break;
                    case 57:
                        txtView.setText("WonderSwan");
                        txtView.setBackgroundResource(R.drawable.round_default);
                        break;
                    default:
                        txtView.setText("N/A");
                        txtView.setBackgroundResource(R.drawable.round_default);
                        break;
                }
            }
        }
    }

    /**
     * If covers are hidden, the thumbnail card is hidden and no request is made. Otherwise an
     * image loads only when the cover is non-null and its medium image string is non-empty.
     * Picasso then fits and center-crops it into the image view. In every other case the image
     * view keeps the null drawable set by resetReleaseFields.
     */
    protected void loadCover(Cover cover) {
        if (!mIsCoversHidden) {
            if(cover != null) {
                if (!cover.getMedCoverImage().isEmpty()) {
                    Picasso.with(mContext)
                            .load(cover.getMedCoverImage())
                            .fit()
                            .centerCrop()
                            .into(mCoverImageView);
                }
            }
        } else
            mCoverThumbnail.setVisibility(View.GONE);
    }

    public void setAlarmReceiver(AlarmReceiver alarmReceiver) {
        mAlarmReceiver = alarmReceiver;
    }

    /**
     * Used by loadCover for Picasso and handed to each FavoriteOnClickListener.
     */
    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Must be set before setDetails, which queries it for the heart state.
     */
    public void setDatabaseHelper(DatabaseHelper databaseHelper) {
        mDatabaseHelper = databaseHelper;
    }

    public DatabaseHelper getDatabaseHelper() {
        return mDatabaseHelper;
    }

    /**
     * Only stored and returned here; no bind method reads it.
     */
    public AlarmReceiver getAlarmReceiver() {
        return mAlarmReceiver;
    }

    /**
     * Stores the release without updating any view. setName and onClick read it from here.
     */
    public void setRelease(Release release) {
        mRelease = release;
    }

    public void setIsCoversHidden(boolean isCoversHidden) {
        mIsCoversHidden = isCoversHidden;
    }

    /**
     * Must be set before setGameDetails, its only reader.
     */
    public void setReleaseDateFormat(SimpleDateFormat releaseDateFormat) {
        mReleaseDateFormat = releaseDateFormat;
    }

    /**
     * Set it to match the bind method used, since onClick picks mGame or mRelease from this flag
     * alone.
     */
    public void setIsSearchObject(boolean isSearchObject) {
        mIsSearchObject = isSearchObject;
    }

    /**
     * Takes effect on the next setName call, not on a title that is already shown.
     */
    public void setIsShowRegion(boolean isRegionShown) {
        mIsShowRegion = isRegionShown;
    }
}
