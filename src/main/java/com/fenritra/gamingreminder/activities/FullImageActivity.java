/*
 * Shows a swipeable full-screen gallery of the image URLs passed in the intent. onCreate reads the
 * list once, then gives a ViewPager an adapter that builds one ImageView per page and has Picasso
 * load that page's URL into it. Finally it jumps to the requested page. The pager creates and
 * drops pages on demand, so the adapter keeps no views of its own.
 */
package com.fenritra.gamingreminder.activities;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenritra.gamingreminder.R;
import com.fenritra.gamingreminder.util.DepthPageTransformer;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Full-screen pictures of the "images" extra, opened at the "position" extra.
 */
public class FullImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_image);

        // Final so the anonymous adapter can read it; this one list supplies both the page count
        // and each page's URL.
        final ArrayList<String> images = getIntent().getStringArrayListExtra("images");
        ViewPager pager = findViewById(R.id.full_image_pager);
        // The first argument tells the pager to draw pages in reverse order while the transformer
        // animates a swipe.
        pager.setPageTransformer(true, new DepthPageTransformer());
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so identity is
                // enough here.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(FullImageActivity.this);
                // Picasso loads in the background, so the view is added at once and may stay blank
                // until the image arrives.
                Picasso.with(FullImageActivity.this).load(images.get(position)).into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Without this the views of pages the pager drops would pile up in the container.
                container.removeView((View) object);
            }
        });
        // Called after setAdapter so the pages exist; a missing extra opens the first image, and 3
        // opens the fourth URL.
        pager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }
}
