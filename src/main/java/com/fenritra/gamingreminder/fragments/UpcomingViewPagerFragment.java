/*
 * Builds the home screen pager of twelve UpcomingGamesFragment pages, one per month, starting one
 * month before the current month. Each page gets a tab title of month name and year and a filter
 * key of month number and year. The pages go into a MainSectionsPagerAdapter on the activity's
 * support fragment manager, which is the manager where each page later looks for this fragment.
 * The activity's TabLayout is linked to the pager, and the pager opens on the current month.
 */
package com.fenritra.gamingreminder.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenritra.gamingreminder.R;
import com.fenritra.gamingreminder.activities.MainActivity;
import com.fenritra.gamingreminder.adapters.MainSectionsPagerAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class UpcomingViewPagerFragment extends Fragment {
    public ViewPager mUpcomingGamesViewPager;

    private MainSectionsPagerAdapter mMainSectionsPagerAdapter;

    public UpcomingViewPagerFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_upcoming_view_pager, container, false);

        mUpcomingGamesViewPager = root.findViewById(R.id.pager);
        // Keeps one page on each side of the visible one alive.
        mUpcomingGamesViewPager.setOffscreenPageLimit(1);
        TabLayout tabLayout = ((MainActivity) getActivity()).mTabLayout;
        Toolbar toolbar = ((MainActivity) getActivity()).mToolbar;
        toolbar.setTitle("Home");
        toolbar.setSubtitle("");
        tabLayout.setupWithViewPager(mUpcomingGamesViewPager);

        mMainSectionsPagerAdapter = new MainSectionsPagerAdapter(getActivity().getSupportFragmentManager());

        Calendar calendar = Calendar.getInstance();

        // Uses the device's default locale, so month names follow its language.
        SimpleDateFormat format = new SimpleDateFormat("MMMM");

        // Start one month before the current one
        calendar.add(Calendar.MONTH, -1);
        for(int i = 0; i < 12; i++) {

            String date = format.format(calendar.getTime()) + " " + calendar.get(Calendar.YEAR);
            // Calendar.MONTH counts from zero, so one is added; January gives "1_" followed by the
            // year.
            String dateToFilter = (calendar.get(Calendar.MONTH) + 1) + "_" + calendar.get(Calendar.YEAR);

            if(i == 13) {
                date = "Near future";
                dateToFilter = "future";
            }

            UpcomingGamesFragment fragment = new UpcomingGamesFragment();
            mMainSectionsPagerAdapter.addFragment(fragment, date, dateToFilter);
            calendar.add(Calendar.MONTH, 1);
        }

        mUpcomingGamesViewPager.setAdapter(mMainSectionsPagerAdapter);
        // Index 1 is the current month, because index 0 is the month before it.
        mUpcomingGamesViewPager.setCurrentItem(1, true);

        return root;
    }


}
