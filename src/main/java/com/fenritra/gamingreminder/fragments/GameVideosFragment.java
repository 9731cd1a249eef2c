/*
 * Shows a game's videos in a grid of two columns in portrait and three in landscape, with a
 * spinner until data arrives and a message when there are none. The game is taken from
 * GamePageActivity at view creation if it is already loaded; otherwise it arrives later through
 * onDataLoaded. Both paths go through requestVideosInfo. onConfigurationChanged swaps in a new
 * grid manager when the orientation changes while the view exists.
 */
package com.fenritra.gamingreminder.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenritra.gamingreminder.R;
import com.fenritra.gamingreminder.activities.GamePageActivity;
import com.fenritra.gamingreminder.adapters.VideosAdapter;
import com.fenritra.gamingreminder.model.Game;
import com.fenritra.gamingreminder.model.Video;

import java.util.List;

public class GameVideosFragment extends Fragment implements GamePageActivity.OnDataLoadedListener {

    private VideosAdapter mVideosAdapter;
    private RecyclerView mVideosList;
    private RecyclerView.LayoutManager mLayoutManager;
    private TextView noVideosTxt;
    private ProgressBar mVideosLoading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_game_videos, container, false);
        mVideosList = root.findViewById(R.id.videosList);
        noVideosTxt = root.findViewById(R.id.noVideosText);
        mVideosLoading = root.findViewById(R.id.videos_loading);

        mVideosLoading.setVisibility(View.VISIBLE);
        mVideosAdapter = new VideosAdapter(getContext());
        // Starts with two columns, and replaces this with a three-column manager before attaching
        // it if the device is in landscape at creation.
        mLayoutManager = new GridLayoutManager(GameVideosFragment.this.getContext(), 2);

        int orientation = GameVideosFragment.this.getContext().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape
            mLayoutManager = new GridLayoutManager(GameVideosFragment.this.getContext(), 3);
        }

        mVideosList.setLayoutManager(mLayoutManager);
        mVideosList.setAdapter(mVideosAdapter);

        GamePageActivity gamePageActivity = (GamePageActivity) GameVideosFragment.this.getActivity();
        Game game = gamePageActivity.getGame();

        // A null game leaves the spinner on until onDataLoaded arrives.
        if(game != null) requestVideosInfo(game);

        return root;
    }

    /**
     * Reads the videos already held by the game, with no request made here. The spinner is hidden
     * on both branches, and on null or empty the list's own visibility is left unchanged beside
     * the message.
     */
    public void requestVideosInfo(Game game){
        List<Video> videoList = game.getVideos();

        if (videoList == null || videoList.isEmpty() ) {
            noVideosTxt.setVisibility(View.VISIBLE);
            mVideosLoading.setVisibility(View.GONE);
        }
        else {
            mVideosAdapter.setData(videoList);
            mVideosLoading.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape
            layoutLandscapeMode();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            // In portrait
            layoutPortraitMode();
        }
    }

    private void layoutLandscapeMode(){
        mLayoutManager = new GridLayoutManager(GameVideosFragment.this.getContext(), 3);
        mVideosList.setLayoutManager(mLayoutManager);
    }

    private void layoutPortraitMode(){
        mLayoutManager = new GridLayoutManager(GameVideosFragment.this.getContext(), 2);
        mVideosList.setLayoutManager(mLayoutManager);
    }

    @Override
    public void onDataLoaded(Game game) {
        requestVideosInfo(game);
    }
}
