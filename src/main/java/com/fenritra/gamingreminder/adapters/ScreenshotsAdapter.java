/*
 * Shows a game's screenshots in a RecyclerView and loads each huge-size image URL into its row
 * with Picasso. Tapping a row opens FullImageActivity with the URL list from setUrlsData and the
 * tapped position. setUrlsData must supply that list, in the same order as the data, before any
 * tap so that the position picks the right image.
 */
package com.fenritra.gamingreminder.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenritra.gamingreminder.R;
import com.fenritra.gamingreminder.activities.FullImageActivity;
import com.fenritra.gamingreminder.model.Screenshot;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ScreenshotsAdapter extends RecyclerView.Adapter<ScreenshotsAdapter.ScreenShotHolder> {

    private List<Screenshot> data;
    private List<String> urlsImages;
    private LayoutInflater inflater;
    private Context mContext;

    public ScreenshotsAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        // Starts empty, so the list shows no rows until setData is called.
        data = new ArrayList<Screenshot>();
        mContext = context;
    }

    public void setData(List<Screenshot> data) {
        // Keeps the caller's list by reference and redraws all rows.
        this.data = data;
        notifyDataSetChanged();
    }

    public void setUrlsData(List<String> urls) {
        urlsImages = urls;
    }

    @Override
    public ScreenShotHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.image_item, parent, false);
        return new ScreenShotHolder(view);
    }

    @Override
    public void onBindViewHolder(ScreenShotHolder holder, final int position) {
        String url = data.get(position).getHugeScreenshot();
        // Both load callbacks are empty, so load results are ignored.
        Picasso.with(mContext).load(url)
                .into(holder.mScreenShot, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {

                    }
                });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, FullImageActivity.class);
                // The cast requires setUrlsData to have been given an ArrayList, or it throws
                // ClassCastException.
                intent.putStringArrayListExtra("images", (ArrayList<String>) urlsImages);
                intent.putExtra("position", position);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Caches the row's ImageView so that binding does not look it up again.
     */
    class ScreenShotHolder extends RecyclerView.ViewHolder {

        private ImageView mScreenShot;

        public ScreenShotHolder(View itemView) {
            super(itemView);

            mScreenShot = itemView.findViewById(R.id.screenshot);
        }
    }
}
