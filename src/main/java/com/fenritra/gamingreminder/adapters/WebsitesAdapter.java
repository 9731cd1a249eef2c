/*
 * Shows website logos in a RecyclerView, and tapping a logo opens its URL in whatever app handles
 * ACTION_VIEW. The list starts empty, so the row count is zero before setData. setData swaps the
 * list and notifies the view. The logo is applied as a background resource id taken from
 * Website.getWebsiteLogo.
 */
package com.fenritra.gamingreminder.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenritra.gamingreminder.R;
import com.fenritra.gamingreminder.model.Website;

import java.util.ArrayList;
import java.util.List;

public class WebsitesAdapter extends RecyclerView.Adapter<WebsitesAdapter.MyViewHolder> {

    private LayoutInflater inflater;
    private List<Website> data;

    public WebsitesAdapter(Context context){
        inflater = LayoutInflater.from(context);
        data = new ArrayList<>();
    }

    public void setData(List<Website> data){
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.webiste_item, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Declared final so the click listener below can capture this row's Website.
        final Website website = data.get(position);

        holder.mWebsiteImage.setBackgroundResource(website.getWebsiteLogo());
        holder.mWebsiteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String websiteURL = website.getUrl();
                if(!websiteURL.startsWith("https://") && !websiteURL.startsWith("http://")){
                    websiteURL = "http://" + websiteURL;
                }
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(websiteURL));
                // Started from the clicked view's context. The intent has no NEW_TASK flag, so it
                // relies on that context being an activity.
                v.getContext().startActivity(browserIntent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    class MyViewHolder extends RecyclerView.ViewHolder{

        private ImageView mWebsiteImage;


        public MyViewHolder(View itemView) {
            super(itemView);
            mWebsiteImage = itemView.findViewById(R.id.websiteImage);
        }
    }
}
