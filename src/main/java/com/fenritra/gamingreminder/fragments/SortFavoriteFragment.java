/*
 * Bottom sheet that lets the user pick how favorites are sorted, from R.array.sorts. On resume the
 * current choice is read from the "favorite_sort_new" preference, defaulting to "Name". Cancelling
 * the sheet compares the adapter's choice with that preference. If it differs, the choice is
 * stored and passed to loadCursor on the FavoriteFragment given through setFavoriteFragment, which
 * must be set before the sheet is shown.
 */
package com.fenritra.gamingreminder.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenritra.gamingreminder.R;
import com.fenritra.gamingreminder.adapters.SimpleBottomListAdapter;
import com.fenritra.gamingreminder.util.SharedPrefManager;

public class SortFavoriteFragment extends RoundedBottomSheetDialogFragment {

    private ListView mSortList;
    private SimpleBottomListAdapter mSimpleBottomListAdapter;
    private FavoriteFragment mFavoriteFragment;
    private TextView mHeaderTxt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_simple_bottom_menu, container, false);
        mSortList = root.findViewById(R.id.filter_sort_list);
        mHeaderTxt = root.findViewById(R.id.header_txt);
        mHeaderTxt.setText("Sort favorites by");

        String[] sort = SortFavoriteFragment.this.getResources().getStringArray(R.array.sorts);

        mSimpleBottomListAdapter = new SimpleBottomListAdapter(SortFavoriteFragment.this.getContext(), sort);
        mSortList.setAdapter(mSimpleBottomListAdapter);

        return root;
    }

    @Override
    public void onResume(){
        super.onResume();
        String chosenFilter = SharedPrefManager.read("favorite_sort_new", "Name");
        mSimpleBottomListAdapter.setChosenFilter(chosenFilter);
        mSimpleBottomListAdapter.notifyDataSetChanged();
    }

    public void setFavoriteFragment(FavoriteFragment fragment){
        mFavoriteFragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog){
        super.onCancel(dialog);
        String filter = mSimpleBottomListAdapter.getChosenFilter();
        String currentSort = SharedPrefManager.read("favorite_sort_new", "Name");

        // Picking the sort that is already stored writes nothing and leaves the favorites list as
        // it is.
        if (!filter.equals(currentSort)) {
            SharedPrefManager.write("favorite_sort_new", filter);
            mFavoriteFragment.loadCursor(filter);
        }
    }
}
