/*
 * Bottom sheet listing the regions from R.array.regions for the trending screen. On resume it
 * marks the region the TrendingFragment currently holds, falling back to the stored "region_new"
 * preference or "North America". When the sheet is cancelled, the adapter's chosen region is
 * handed back through setRegion. setTrendingFragment must be called before showing, since onResume
 * and onCancel both use that reference.
 */
package com.fenritra.gamingreminder.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenritra.gamingreminder.R;
import com.fenritra.gamingreminder.adapters.SimpleBottomListAdapter;
import com.fenritra.gamingreminder.util.SharedPrefManager;

public class MenuTrendingFragment extends RoundedBottomSheetDialogFragment {

    private ListView mRegionList;
    private SimpleBottomListAdapter mSimpleBottomListAdapter;
    private TrendingFragment mTrendingFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_simple_bottom_menu, container, false);
        mRegionList = root.findViewById(R.id.filter_sort_list);

        String[] regions = MenuTrendingFragment.this.getResources().getStringArray(R.array.regions);

        mSimpleBottomListAdapter = new SimpleBottomListAdapter(MenuTrendingFragment.this.getContext(), regions);
        mRegionList.setAdapter(mSimpleBottomListAdapter);

        return root;
    }

    @Override
    public void onResume(){
        super.onResume();
        String chosenFilter = mTrendingFragment.getRegion();

        // The chosen region is applied once more after this branch, so whichever source supplied
        // it ends up marked before the list redraws.
        if (chosenFilter != null)
            mSimpleBottomListAdapter.setChosenFilter(mTrendingFragment.getRegion());
        else
            chosenFilter = SharedPrefManager.read("region_new", "North America");

        mSimpleBottomListAdapter.setChosenFilter(chosenFilter);
        mSimpleBottomListAdapter.notifyDataSetChanged();
    }

    public void setTrendingFragment(TrendingFragment fragment){
        mTrendingFragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog){
        super.onCancel(dialog);
        String filter = mSimpleBottomListAdapter.getChosenFilter();

        mTrendingFragment.setRegion(filter);
    }
}
