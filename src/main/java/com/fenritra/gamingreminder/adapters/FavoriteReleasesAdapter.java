/*
 * Shows favorite releases in a RecyclerView and hands cursor handling and row creation to an inner
 * CursorAdapter. onCreateViewHolder asks it for a new view, and onBindViewHolder moves its cursor
 * and calls its bindView, which fills the holder kept in the view tag. A sort key picks which
 * database query feeds the cursor, and each refresh swaps the cursor and shows or hides an
 * empty-list text. Clicking a row expands it, loads its actions and re-queries unless the
 * fragment's calendar is shown. That click path reads mFavoriteFragment, so setFavoriteFragment
 * must be called before any row is clicked.
 */
package com.fenritra.gamingreminder.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.fenritra.gamingreminder.R;
import com.fenritra.gamingreminder.alarm.AlarmReceiver;
import com.fenritra.gamingreminder.db.DatabaseHelper;
import com.fenritra.gamingreminder.fragments.FavoriteFragment;
import com.fenritra.gamingreminder.model.FavoriteHolder;
import com.fenritra.gamingreminder.util.SharedPrefManager;

public class FavoriteReleasesAdapter extends RecyclerView.Adapter<FavoriteHolder> {

    public static final String TAG = "FavoriteReleasesAdapter";
    /**
     * The row last clicked. updateCursorOnChange redraws only this row, and getPosition exposes
     * it.
     */
    private int mCurrentPosition;
    private LayoutInflater mInflater;
    private DatabaseHelper mDatabaseHelper;
    public Cursor mCursor;
    private TextView mNothingFoundTxt;
    private boolean mIsCoversHidden;
    private FavoriteFragment mFavoriteFragment;
    /**
     * The row currently showing its actions, or -1 for none. As an int field it starts at 0, so
     * the first row binds expanded.
     */
    private int mExpandedPosition;
    private AlarmReceiver mAlarmReceiver;
    private Context mContext;
    private CursorAdapter mCursorAdapter;
    /**
     * The row last bound as expanded. A click redraws it so that it collapses.
     */
    private int mPreviousExpandedPosition = -1;

    public FavoriteReleasesAdapter(Context context, String key, TextView emptyTxt) {
        mContext = context;
        mDatabaseHelper = DatabaseHelper.getDatabaseHelper(mContext);
        mCursor = getUserCursor(key);
        mInflater = LayoutInflater.from(mContext);
        mNothingFoundTxt = emptyTxt;
        mAlarmReceiver = new AlarmReceiver();
        mIsCoversHidden = SharedPrefManager.read("hide_covers", false);

        // Creates each row view and its FavoriteHolder, gives the holder the shared helper,
        // receiver, context and cover setting, and stores it in the view tag for bindView.
        mCursorAdapter = new CursorAdapter(mContext, mCursor, 0) {
            @Override
            public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
                View view = mInflater.inflate(R.layout.favorite_release_item, viewGroup, false);
                FavoriteHolder holder = new FavoriteHolder(view);
                holder.setFavoriteReleaseAdapter(FavoriteReleasesAdapter.this);
                holder.setIsCoversHidden(mIsCoversHidden);
                holder.setDatabaseHelper(mDatabaseHelper);
                holder.setAlarmReceiver(mAlarmReceiver);
                holder.setContext(mContext);
                view.setTag(holder);
                return view;
            }

            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                FavoriteHolder holder = (FavoriteHolder) view.getTag();
                holder.setFavoriteDetails(cursor);
            }
        };
    }

    /**
     * Re-queries with the given sort key and redraws the whole list. changeCursor closes the
     * cursor it replaces.
     */
    public void updateCursor(String key) {
        mCursor = getUserCursor(key);
        mCursorAdapter.changeCursor(mCursor);
        this.notifyDataSetChanged();
        toggleEmptyTxt();
    }

    /**
     * Same re-query as updateCursor, but only the clicked row is redrawn.
     */
    private void updateCursorOnChange(String key) {
        mCursor = getUserCursor(key);
        mCursorAdapter.changeCursor(mCursor);
        this.notifyItemChanged(mCurrentPosition);
        toggleEmptyTxt();
    }

    /**
     * Shows a cursor the caller built, bypassing the sort-key queries.
     */
    public void updateCursor(Cursor cursor) {
        mCursorAdapter.changeCursor(cursor);
        this.notifyDataSetChanged();
        toggleEmptyTxt();
    }

    /**
     * An unknown key falls back to newest added, the same query as "Date added (newest)".
     */
    private Cursor getUserCursor(String key) {
        switch (key) {
            case "Name":
                return mDatabaseHelper.getFavoritesByName();
            case "Releasing first":
                return mDatabaseHelper.getFavoritesByReleasingFirst();
            case "Releasing last":
                return mDatabaseHelper.getFavoritesByReleasingLast();
            case "Date added (newest)":
                return mDatabaseHelper.getFavoritesByAddedNewest();
            case "Date added (oldest)":
                return mDatabaseHelper.getFavoritesByAddedOldest();
            default:
                return mDatabaseHelper.getFavoritesByAddedNewest();
        }
    }

    /**
     * Counts rows in the inner adapter's cursor, so it should run after each cursor swap.
     */
    public void toggleEmptyTxt() {
        if (getItemCount() == 0) {
            mNothingFoundTxt.setVisibility(View.VISIBLE);
        } else {
            mNothingFoundTxt.setVisibility(View.GONE);
        }
    }


    @Override
    public FavoriteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // bindView reads the holder that newView configured and stored in the view tag, not the
        // new FavoriteHolder returned here.
        View view = mCursorAdapter.newView(mContext, mCursorAdapter.getCursor(), parent);
        return new FavoriteHolder(view);
    }

    @Override
    public void onBindViewHolder(final FavoriteHolder holder, final int position) {
        final boolean isExpanded = position == mExpandedPosition;
        holder.releasesActions.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
        holder.itemView.setActivated(isExpanded);

        if (isExpanded) {
            mPreviousExpandedPosition = position;
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click toggles the row. For example, with row 2 expanded, clicking row 5 sets
                // the expanded row to 5, redraws row 2 collapsed and redraws row 5 expanded.
                // Clicking row 5 again sets -1.
                mExpandedPosition = isExpanded ? -1 : position;
                notifyItemChanged(mPreviousExpandedPosition);
                mCurrentPosition = position;
                // CursorAdapter.getItem moves the cursor to the clicked row and returns it, so the
                // actions read that row.
                holder.initReleaseActions((Cursor) mCursorAdapter.getItem(mCurrentPosition));
                notifyItemChanged(position);

                if (!mFavoriteFragment.isCalendarShown()) {
                    // Re-queries with the saved sort, defaulting to "Name", so the clicked row
                    // reflects changes its actions may have made.
                    updateCursorOnChange(SharedPrefManager.read("favorite_sort_new", "Name"));
                }
            }
        });

        // bindView reads the cursor's current row, so the cursor must first be moved to this
        // position.
        mCursorAdapter.getCursor().moveToPosition(position);
        mCursorAdapter.bindView(holder.itemView, mContext, mCursorAdapter.getCursor());
    }

    @Override
    public int getItemCount() {
        return mCursorAdapter.getCount();
    }

    public void setEmptyMessageTxt(String key) {
        mNothingFoundTxt.setText(key);
    }

    public void setFavoriteFragment(FavoriteFragment fragment) {
        mFavoriteFragment = fragment;
    }

    public FavoriteFragment getFavoriteFragment() {
        return mFavoriteFragment;
    }

    public int getPosition() {
        return mCurrentPosition;
    }
}
