/*
 * Shows video thumbnails and titles in a RecyclerView and opens YoutubePlayerActivity with the
 * tapped video's id. The list starts empty, so the adapter can be attached before data arrives.
 * setData replaces the list and notifies the view. Thumbnails load asynchronously through Picasso,
 * and a progress bar stays visible until the load succeeds or fails.
 */
package com.fenritra.gamingreminder.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenritra.gamingreminder.R;
import com.fenritra.gamingreminder.activities.YoutubePlayerActivity;
import com.fenritra.gamingreminder.model.Video;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class VideosAdapter extends RecyclerView.Adapter<VideosAdapter.MyViewHolder> {

    private Context mContext;
    private LayoutInflater inflater;
    private List<Video> data;


    public VideosAdapter(Context context){
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        data = new ArrayList<>();
    }


    /**
     * Keeps the given list reference and redraws every row.
     */
    public void setData(List<Video> data){
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.video_item, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        Video video = data.get(position);

        // With a null name the text view keeps whatever title a recycled holder last showed.
        if(video.getName() != null){
            holder.mVideoTitle.setText(video.getName());
        }

        // Shown again on every bind because a recycled holder may have hidden it in an earlier
        // load.
        holder.mProgressBar.setVisibility(View.VISIBLE);

        // With no thumbnail URL no callback runs, so the progress bar stays visible.
        if(video.getThumbnailImage() != null){

            Picasso.with(mContext).load(video.getThumbnailImage()).into(holder.mVideoThumbnail, new Callback() {
                @Override
                public void onSuccess() {
                    // Success and failure both clear the spinner and reveal the title, so a failed
                    // image still leaves the title readable.
                    holder.mProgressBar.setVisibility(View.GONE);
                    holder.mVideoTitle.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError() {
                    holder.mProgressBar.setVisibility(View.GONE);
                    holder.mVideoTitle.setVisibility(View.VISIBLE);
                }
            });

        }


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), YoutubePlayerActivity.class);
                // The list is read again at click time, at the position captured during bind. If
                // setData has replaced the list since then, this index refers to the new list.
                intent.putExtra("video_id", data.get(position).getVideoID());
                v.getContext().startActivity(intent);
            }
        });


    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Caches the three child views of video_item so each bind skips the findViewById lookups.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{

        private ImageView mVideoThumbnail;
        private TextView mVideoTitle;
        private ProgressBar mProgressBar;

        public MyViewHolder(View itemView) {
            super(itemView);
            mVideoThumbnail = itemView.findViewById(R.id.video_thumbnail);
            mVideoTitle = itemView.findViewById(R.id.video_title);
            mProgressBar = itemView.findViewById(R.id.video_progressbar);
        }
    }
}
