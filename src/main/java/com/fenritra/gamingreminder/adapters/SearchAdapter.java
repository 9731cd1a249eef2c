/*
 * Shows search results as game rows, using ReleaseHolder in search mode. On each bind it gives the
 * holder the context, the cover setting and one shared date format, then the game at that
 * position.
 */
package com.fenritra.gamingreminder.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenritra.gamingreminder.R;
import com.fenritra.gamingreminder.model.Game;
import com.fenritra.gamingreminder.model.ReleaseHolder;
import com.fenritra.gamingreminder.util.SharedPrefManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class SearchAdapter extends RecyclerView.Adapter<ReleaseHolder> {

    private LayoutInflater mInflater;
    private List<Game> mGameData;
    private SimpleDateFormat mReleaseDateFormat;
    private boolean mIsCoversHidden;
    private Context mContext;

    public SearchAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mGameData = new ArrayList<>();
        // Year, abbreviated month name and day, formatted in GMT rather than the device zone, so
        // the same instant shows the same day on every device.
        mReleaseDateFormat = new SimpleDateFormat("yyyy-MMM-dd");
        mReleaseDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Read once at construction, so a later change to the setting needs a new adapter.
        mIsCoversHidden = SharedPrefManager.read("hide_covers", false);
    }

    public void setGameData(List<Game> games) {
        mGameData = games;
        notifyDataSetChanged();
    }

    @Override
    public ReleaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.game_release_item, parent, false);
        return new ReleaseHolder(view);
    }

    @Override
    public void onBindViewHolder(ReleaseHolder holder, int position) {
        // These settings are passed again on every bind, before setGameDetails, so a recycled
        // holder has them before its content is filled.
        holder.setIsSearchObject(true);
        holder.setContext(mContext);
        holder.setIsCoversHidden(mIsCoversHidden);
        holder.setReleaseDateFormat(mReleaseDateFormat);
        holder.setGameDetails(mContext, mGameData.get(position));
    }

    @Override
    public int getItemCount() {
        return mGameData.size();
    }
}
