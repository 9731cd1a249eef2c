/*
 * Pages a game screen into three tabs: general info, screenshots and videos. getItem creates a new
 * fragment for a position each time the pager asks for one and stores it, with its tab title, in
 * fixed arrays. getFragment and getPageTitle only read those arrays, so they return null for a
 * position getItem has not built yet.
 */
package com.fenritra.gamingreminder.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.fenritra.gamingreminder.fragments.GameImagesFragment;
import com.fenritra.gamingreminder.fragments.GameInfoFragment;
import com.fenritra.gamingreminder.fragments.GameVideosFragment;

public class GamePageSectionsPageAdapter extends FragmentStatePagerAdapter {

    public static final String TAG = "GamePageSectionsPageAdapter";

    /**
     * The array length of three also sets the page count returned by getCount.
     */
    public final Fragment[] fragments = new Fragment[3];
    public final String[] fragmentsTitle = new String[3];


    public GamePageSectionsPageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Each call replaces the stored fragment for that position, so getFragment returns the
        // most recently created instance.
        switch (position) {
            case 0:
                fragments[position] = new GameInfoFragment();
                fragmentsTitle[position] = "General";
                break;
            case 1:
                fragments[position] = new GameImagesFragment();
                fragmentsTitle[position] = "Screenshots";
                break;
            case 2:
                fragments[position] = new GameVideosFragment();
                fragmentsTitle[position] = "Videos";
                break;
        }
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    public Fragment getFragment(int index) {
        return fragments[index];
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragmentsTitle[position];
    }
}
