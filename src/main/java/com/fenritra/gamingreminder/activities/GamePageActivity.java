package com.fenritra.gamingreminder.activities;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.fenritra.gamingreminder.R;
import com.fenritra.gamingreminder.adapters.GamePageSectionsPageAdapter;
import com.fenritra.gamingreminder.data.viewmodel.GameViewModel;
import com.fenritra.gamingreminder.model.Game;
import com.fenritra.gamingreminder.model.Release;
import com.fenritra.gamingreminder.util.SharedPrefManager;

/**
 * Game page with the General, Screenshots and Videos tabs. It is opened with a release under
 * "UpcomingRelease" or with a game under "SearchedGame", and loads the full game by its id.
 */
public class GamePageActivity extends AppCompatActivity {

    /**
     * Tabs whose view already exists get the game through this once it is loaded. Tabs created
     * later read it from getGame().
     */
    public interface OnDataLoadedListener {
        void onDataLoaded(Game game);
    }

    private Release mRelease;
    private Game mGame;
    private GamePageSectionsPageAdapter mSectionsPageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SharedPrefManager.read("app_theme_new", false))
            setTheme(R.style.AppDarkTheme);
        else
            setTheme(R.style.AppTheme);

        setContentView(R.layout.activity_game_page);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Without a release the page was opened with a searched game.
        Bundle extras = getIntent().getExtras();
        mRelease = (Release) extras.getSerializable("UpcomingRelease");
        long gameId;
        if (mRelease != null) {
            gameId = mRelease.getGame().getId();
            getSupportActionBar().setTitle(mRelease.getGame().getName());
        } else {
            Game game = (Game) extras.getSerializable("SearchedGame");
            gameId = game.getId();
            getSupportActionBar().setTitle(game.getName());
        }

        mSectionsPageAdapter = new GamePageSectionsPageAdapter(getSupportFragmentManager());
        ViewPager viewPager = findViewById(R.id.game_pager);
        // All three tabs stay alive, so each has its title once the pager has created them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(mSectionsPageAdapter);
        ((TabLayout) findViewById(R.id.game_tabs)).setupWithViewPager(viewPager);
        // The adapter names a tab only when it creates its fragment, which the pager does on its
        // first layout, so the tab titles are read again after it.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                mSectionsPageAdapter.notifyDataSetChanged();
            }
        });

        ViewModelProviders.of(this).get(GameViewModel.class).getGame(gameId).observe(this, new Observer<Game>() {
            @Override
            public void onChanged(@Nullable Game game) {
                // A game that failed to load is not handed on; the tabs keep their loaders.
                if (game == null)
                    return;
                mGame = game;
                for (int i = 0; i < mSectionsPageAdapter.getCount(); i++) {
                    Fragment fragment = mSectionsPageAdapter.getFragment(i);
                    if (fragment != null && fragment.getView() != null)
                        ((OnDataLoadedListener) fragment).onDataLoaded(game);
                }
            }
        });
    }

    public Release getRelease() {
        return mRelease;
    }

    public Game getGame() {
        return mGame;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
