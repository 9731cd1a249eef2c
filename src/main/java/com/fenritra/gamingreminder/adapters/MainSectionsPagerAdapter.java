/*
 * Serves fragments to a ViewPager in the order they were added, with their titles and optional
 * filters kept in parallel lists. Once any filter has been added, getItem gives each fragment a
 * fresh arguments bundle that holds its filter under "fragment_filter".
 */
package com.fenritra.gamingreminder.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class MainSectionsPagerAdapter extends FragmentStatePagerAdapter {

    public MainSectionsPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }


    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private ArrayList<String> mFragmentsTitle = new ArrayList<>();
    private ArrayList<String> mFragmentsFilter = new ArrayList<>();

    /**
     * getItem reads the filter at the fragment's own position. If any fragment uses a filter,
     * every fragment must be added with the three-argument form.
     */
    public void addFragment(Fragment fragment, String title) {
        mFragments.add(fragment);
        mFragmentsTitle.add(title);
    }

    public void addFragment(Fragment fragment, String title, String filter) {
        mFragments.add(fragment);
        mFragmentsTitle.add(title);
        mFragmentsFilter.add(filter);
    }

    @Override
    public Fragment getItem(int position) {
        // When the filter list is empty, fragments are returned without arguments.
        if (!mFragmentsFilter.isEmpty()) {
            Fragment fragment = mFragments.get(position);
            Bundle bundle = new Bundle();
            bundle.putString("fragment_filter", mFragmentsFilter.get(position));
            // A new bundle is set on every getItem call, so it replaces any arguments set earlier.
            fragment.setArguments(bundle);
            return fragment;
        }
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragmentsTitle.get(position);
    }


}
