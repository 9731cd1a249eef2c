/*
 * Binds a list of Release objects to game_release_item rows through ReleaseHolder.setDetails. As
 * in the trending list, one AlarmReceiver and one DatabaseHelper are shared by all holders. The
 * hide-covers preference is read once at construction. Neither setData nor setShowRegion notifies
 * the RecyclerView, so the caller refreshes the list after changing either value. Until setData is
 * called, the list is null and reports zero items.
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
import com.fenritra.gamingreminder.model.Release;
import com.fenritra.gamingreminder.model.ReleaseHolder;
import com.fenritra.gamingreminder.util.SharedPrefManager;

import java.util.List;

public class UpcomingGamesAdapter extends RecyclerView.Adapter<ReleaseHolder> {

    public static final String TAG = "UpcomingGamesAdapter";

    private Context mContext;
    private LayoutInflater mInflater;

    private AlarmReceiver mAlarmReceiver;
    private DatabaseHelper mDatabaseHelper;

    private List<Release> data;

    /**
     * Whether the holder should show region information. It stays false until setShowRegion is
     * called.
     */
    private boolean mIsShowRegion;
    private boolean mIsCoversHidden;


    public UpcomingGamesAdapter(Context context){
        mContext = context;
        mInflater = LayoutInflater.from(mContext);

        mAlarmReceiver = new AlarmReceiver();
        mDatabaseHelper = DatabaseHelper.getDatabaseHelper(mContext);

        mIsCoversHidden = SharedPrefManager.read("hide_covers", false);
    }



    public void setData(List<Release> data){
        this.data = data;
    }



    /**
     * Takes effect only for rows bound after the call. Rows already on screen keep their old value
     * until they are rebound.
     */
    public void setShowRegion(boolean isShowRegion){
        mIsShowRegion = isShowRegion;
    }


    @Override
    public ReleaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.game_release_item, parent, false);
        ReleaseHolder releaseHolder = new ReleaseHolder(v);

        return releaseHolder;
    }

    @Override
    public void onBindViewHolder(ReleaseHolder holder, int position) {
        holder.setAlarmReceiver(mAlarmReceiver);
        holder.setDatabaseHelper(mDatabaseHelper);
        holder.setContext(mContext);
        holder.setIsCoversHidden(mIsCoversHidden);

        Release static_release = data.get(position);

        // The region flag goes in before setDetails, which writes the title with it.
        holder.setIsShowRegion(mIsShowRegion);
        holder.setDetails(static_release);
    }



    @Override
    public int getItemCount() {
        // Example: with a null list the count is 0, and with three releases it is 3.
        return data == null ? 0 : data.size();
    }

}
