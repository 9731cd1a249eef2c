/*
 * Shows a game's screenshots in a vertical list, with a spinner until data arrives and a message
 * when there are none. The game comes from the host GamePageActivity. onCreateView fills the list
 * at once if the activity already has the game; otherwise onDataLoaded fills it when the activity
 * reports it. Both paths go through setScreenshots, which also gives the adapter the list of
 * large-image URLs.
 */
package com.fenritra.gamingreminder.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenritra.gamingreminder.R;
import com.fenritra.gamingreminder.activities.GamePageActivity;
import com.fenritra.gamingreminder.adapters.ScreenshotsAdapter;
import com.fenritra.gamingreminder.model.Game;
import com.fenritra.gamingreminder.model.Screenshot;

import java.util.ArrayList;
import java.util.List;

public class GameImagesFragment extends Fragment implements GamePageActivity.OnDataLoadedListener {

    private ScreenshotsAdapter mScreenShotsAdapter;
    private RecyclerView mScreenshotsList;
    private TextView noImagesTxt;
    private ProgressBar mScreenShotsLoading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_game_images, container, false);
        mScreenshotsList = root.findViewById(R.id.screenshotsList);
        noImagesTxt = root.findViewById(R.id.noImagesText);
        mScreenShotsLoading = root.findViewById(R.id.screenshots_loading);

        mScreenShotsLoading.setVisibility(View.VISIBLE);
        mScreenShotsAdapter = new ScreenshotsAdapter(getContext());

        mScreenshotsList.setLayoutManager(new LinearLayoutManager(GameImagesFragment.this.getContext(), LinearLayoutManager.VERTICAL, false));
        mScreenshotsList.setAdapter(mScreenShotsAdapter);

        // The host must be a GamePageActivity. A null game leaves the spinner showing until
        // onDataLoaded delivers one.
        GamePageActivity gamePageActivity = (GamePageActivity) GameImagesFragment.this.getActivity();
        Game game = gamePageActivity.getGame();

        if(game != null) setScreenshots(game);

        return root;
    }

    private void setScreenshots(Game game){

        // The spinner is hidden on both outcomes. With null or empty screenshots, the list is
        // hidden and the message is shown instead.
        mScreenShotsLoading.setVisibility(View.GONE);
        List<Screenshot> screenshotList = game.getScreenshots();

        if (screenshotList == null || screenshotList.isEmpty()) {
            noImagesTxt.setVisibility(View.VISIBLE);
            mScreenshotsList.setVisibility(View.GONE);
        }
        else {
            mScreenShotsAdapter.setData(screenshotList);
            setImagesUrls(screenshotList);
        }
    }

    /**
     * Builds one URL per screenshot from getHugeScreenshot, in the same order as the list passed
     * to setData, so each item's position matches its URL's position.
     */
    public void setImagesUrls(List<Screenshot> screenshots){
        List<String> urlsList = new ArrayList<>();
        for(Screenshot screenshot : screenshots) {
            urlsList.add(screenshot.getHugeScreenshot());
        }

        mScreenShotsAdapter.setUrlsData(urlsList);
    }

    @Override
    public void onDataLoaded(Game game) {
        setScreenshots(game);
    }

}
