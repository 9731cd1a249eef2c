/*
 * Searches the "new_releases" index of an Algolia search service as the user types and lists the
 * matching releases through UpcomingGamesAdapter. onCreate applies the theme and sets up the
 * toolbar, the result list and the search client. The query-text listener cancels the previous
 * request, clears mReleasesSearchResultList and starts an asynchronous search. Its callback parses
 * each hit into a GameRelease and one Release per entry, adds them to that list and notifies the
 * adapter. onCreateOptionsMenu attaches the search view to the menu item and opens it so that
 * typing can begin at once.
 */
package com.fenritra.gamingreminder.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import com.algolia.search.saas.AlgoliaException;
import com.algolia.search.saas.Client;
import com.algolia.search.saas.CompletionHandler;
import com.algolia.search.saas.Index;
import com.algolia.search.saas.Query;
import com.algolia.search.saas.Request;
import com.fenritra.gamingreminder.R;
import com.fenritra.gamingreminder.adapters.UpcomingGamesAdapter;
import com.fenritra.gamingreminder.model.Cover;
import com.fenritra.gamingreminder.model.GameRelease;
import com.fenritra.gamingreminder.model.Release;
import com.fenritra.gamingreminder.util.SharedPrefManager;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity {

    private static final String TAG = "SearchActivity";

    private MaterialSearchView mSearchBar;
    private RecyclerView mSearchResult;
    private ProgressBar mSearchLoading;
    private ArrayList<Release> mReleasesSearchResultList;
    private UpcomingGamesAdapter mUpcomingGamesAdapter;
    private Request mSearchRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView so the inflated views use it; true in
        // "app_theme_new" selects the dark theme.
        if (SharedPrefManager.read("app_theme_new", false))
            setTheme(R.style.AppDarkTheme);
        else
            setTheme(R.style.AppTheme);

        setContentView(R.layout.activity_search);
        // The toolbar has to be installed as the support action bar before getSupportActionBar
        // returns it for the calls below.
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        mSearchBar = findViewById(R.id.search_view);
        // The layout's own up button closes the screen directly.
        findViewById(R.id.action_up_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSearchResult = findViewById(R.id.search_result_list);
        mSearchLoading = findViewById(R.id.progressBar_search);
        mUpcomingGamesAdapter = new UpcomingGamesAdapter(SearchActivity.this);
        // Result rows show each release's region.
        mUpcomingGamesAdapter.setShowRegion(true);

        mSearchResult.setLayoutManager(new LinearLayoutManager(SearchActivity.this));
        mSearchResult.addItemDecoration(new DividerItemDecoration(SearchActivity.this, DividerItemDecoration.VERTICAL));
        mSearchResult.setAdapter(mUpcomingGamesAdapter);
        mReleasesSearchResultList = new ArrayList<>();
        // The search callback clears this list and adds to it, then calls notifyDataSetChanged on
        // the adapter to refresh the rows.
        mUpcomingGamesAdapter.setData(mReleasesSearchResultList);

        Client client = new Client("YOUR_ALGOLIA_APP_ID", "YOUR_ALGOLIA_API_KEY");
        // The "algolia.hosts" setting points the client at other search hosts, such as a local
        // server; without it the client keeps its own.
        if (System.getProperty("algolia.hosts") != null)
            client.setReadHosts(System.getProperty("algolia.hosts").split(","));
        // Every search in this screen runs against this one index.
        final Index index = client.getIndex("new_releases");

        mSearchResult.setAdapter(mUpcomingGamesAdapter);

        // Any touch on the results hides the keyboard. Returning false leaves the touch
        // unconsumed, so scrolling and row clicks still work.
        mSearchResult.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager)   getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return false;
            }
        });

        mSearchBar.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting keeps the search view open and focused instead of closing it;
                // returning true marks the submit as handled.
                mSearchBar.showSearch();
                mSearchBar.requestFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Queries shorter than three characters send no request and leave the current
                // results and loader as they are. For example, "ha" does nothing and "hal"
                // searches. A new search cancels the one before, so only its results are listed.
                if (newText.length() > 2) {
                    if (mSearchRequest != null)
                        mSearchRequest.cancel();

                    // The loader appears and the old rows are cleared right away, before any
                    // response arrives.
                    mSearchLoading.setVisibility(View.VISIBLE);
                    mReleasesSearchResultList.clear();
                    mUpcomingGamesAdapter.notifyDataSetChanged();

                    // At most 10 hits come back per request, but one hit can add several rows, one
                    // for each of its releases.
                    Query query = new Query(newText)
                            .setHitsPerPage(10);
                    // Stored so that the next qualifying keystroke can cancel this request before
                    // starting its own.
                    mSearchRequest = index.searchAsync(query, new CompletionHandler() {
                        @Override
                        public void requestCompleted(JSONObject content, AlgoliaException error) {
                            // A failed request delivers no content
                            if (content == null) {
                                mSearchLoading.setVisibility(View.GONE);
                                return;
                            }
                            try {
                                // A response without "hits" throws a JSONException, which is
                                // caught below; no hits are parsed.
                                JSONArray hits = content.getJSONArray("hits");

                                for (int i = 0; i < hits.length(); i++) {//Grabbing the big hit
                                    JSONObject queryHit = hits.getJSONObject(i);
                                    JSONObject data = queryHit.optJSONObject("data");
                                    // optJSONObject gives null when "game" is absent. The releases
                                    // are still added, just without a game attached.
                                    JSONObject game = data.optJSONObject("game");

                                    //Further separating data object into respective objects
                                    GameRelease gameRelease = null;
                                    if (game != null) {
                                        gameRelease = new GameRelease();
                                        if (game.has("name"))
                                            gameRelease.setName(game.optString("name"));
                                        if (game.has("cover")) {
                                            Cover cover = new Cover();
                                            cover.setImage_id(game.optJSONObject("cover").optString("image_id"));
                                            gameRelease.setCover(cover);
                                        }
                                        if (game.has("id"))
                                            gameRelease.setId(game.optLong("id"));
                                    }

                                    // getJSONArray throws when "releases" is absent instead of
                                    // returning null, which ends parsing of this and the remaining
                                    // hits.
                                    JSONArray releases = data.getJSONArray("releases");

                                    if (releases != null) {
                                        for (int x = 0; x < releases.length(); x++) {
                                            JSONObject subRelease = releases.getJSONObject(x);

                                            Release release = new Release();
                                            // Dates arrive in seconds and are stored in
                                            // milliseconds: 1500000000 becomes 1500000000000.
                                            // updated_at is converted the same way.
                                            if (subRelease.has("date"))
                                                release.setDate(subRelease.optLong("date") * 1000);
                                            if (subRelease.has("human"))
                                                release.setHuman(subRelease.optString("human"));
                                            if (subRelease.has("id"))
                                                release.setId(subRelease.optLong("id"));
                                            if (subRelease.has("m"))
                                                release.setM(subRelease.optInt("m"));
                                            if (subRelease.has("platforms")) {
                                                JSONArray platforms = subRelease.optJSONArray("platforms");
                                                ArrayList<Integer> platformList = new ArrayList<Integer>();
                                                // optInt yields 0 for an entry that is not a number,
                                                // so such a platform is kept as id 0.
                                                for (int y = 0; y < platforms.length(); y++) {
                                                    int id = platforms.optInt(y);
                                                    platformList.add(id);
                                                }
                                                release.setPlatforms(platformList);
                                            }
                                            if (subRelease.has("region"))
                                                release.setRegion(subRelease.optInt("region"));
                                            if (subRelease.has("updated_at"))
                                                release.setUpdatedAt(subRelease.optLong("updated_at") * 1000);
                                            if (subRelease.has("y"))
                                                release.setY(subRelease.optInt("y"));

                                            // Every release from one hit shares the same
                                            // GameRelease instance.
                                            if (gameRelease != null)
                                                release.setGame(gameRelease);
                                            mReleasesSearchResultList.add(release);
                                        }
                                    }
                                }
                            }catch (JSONException e) {
                                // The error stops parsing; releases added before it stay in the
                                // list.
                                e.printStackTrace();
                            }
                            // Rows added before a parsing error are shown too.
                            mUpcomingGamesAdapter.notifyDataSetChanged();
                            mSearchLoading.setVisibility(View.GONE);
                        }
                    });
                }
                // Returns true for short queries too, marking the change handled even though no
                // request was sent.
                return true;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);

        // Binding the search view to the action_search item, then opening and focusing it, makes
        // the screen start in search mode.
        MenuItem item = menu.findItem(R.id.action_search);
        mSearchBar.setMenuItem(item);
        mSearchBar.showSearch();
        mSearchBar.requestFocus();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar home button acts like the system back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
