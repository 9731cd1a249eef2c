/*
 * Feeds a list of Like objects into a RecyclerView, one game_release_item row per entry. Each row
 * uses a ReleaseHolder that fills itself through setTrendingDetails. Every holder receives the
 * same AlarmReceiver and DatabaseHelper instances and the same context. The hide-covers preference
 * is read once in the constructor, so later changes to that preference only affect a newly built
 * adapter. setLikesData replaces the list without notifying the RecyclerView.
 */
package com.fenritra.gamingreminder.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenritra.gamingreminder.R;
import com.fenritra.gamingreminder.alarm.AlarmReceiver;
import com.fenritra.gamingreminder.db.DatabaseHelper;
import com.fenritra.gamingreminder.model.Like;
import com.fenritra.gamingreminder.model.ReleaseHolder;
import com.fenritra.gamingreminder.util.SharedPrefManager;

import java.util.List;

public class TrendingReleasesAdapter extends RecyclerView.Adapter<ReleaseHolder> {

    public static final String TAG = "TrendingReleasesAdapter";

    private Context mContext;
    private LayoutInflater mInflater;

    private AlarmReceiver mAlarmReceiver;
    private DatabaseHelper mDatabaseHelper;

    private List<Like> mLikes;

    /**
     * Cached value of the "hide_covers" preference, defaulting to false, applied to every bound
     * holder.
     */
    private boolean mIsCoversHidden;


    public TrendingReleasesAdapter(Context context){
        mContext = context;
        mInflater = LayoutInflater.from(mContext);

        mAlarmReceiver = new AlarmReceiver();
        mDatabaseHelper = DatabaseHelper.getDatabaseHelper(mContext);

        mIsCoversHidden = SharedPrefManager.read("hide_covers", false);
    }



    /**
     * Only swaps the list reference. The caller must trigger a refresh such as
     * notifyDataSetChanged for new rows to appear.
     */
    public void setLikesData(List<Like> likeList){
        mLikes = likeList;
    }


    @Override
    public ReleaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.game_release_item, parent, false);
        ReleaseHolder releaseHolder = new ReleaseHolder(v);
        return releaseHolder;
    }

    @Override
    public void onBindViewHolder(ReleaseHolder holder, int position) {
        // The shared collaborators are set on each bind because recycled holders may be rebound at
        // any position.
        holder.setIsCoversHidden(mIsCoversHidden);
        holder.setAlarmReceiver(mAlarmReceiver);
        holder.setDatabaseHelper(mDatabaseHelper);
        holder.setContext(mContext);

        Like like = mLikes.get(position);

        holder.setTrendingDetails(like);
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so the adapter can be attached before setLikesData is
        // called.
        if(mLikes != null){
            return mLikes.size();
        }else{
            return 0;
        }
    }
}
