package com.fenritra.gamingreminder.data.repository;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.fenritra.gamingreminder.data.listeners.BaseOnSuccessListener;
import com.fenritra.gamingreminder.data.listeners.BaseSingleOnCompleteListener;
import com.fenritra.gamingreminder.data.listeners.BaseValueOnCompleteListener;
import com.fenritra.gamingreminder.data.listeners.BaseValueOnEventListener;
import com.fenritra.gamingreminder.data.mapper.FirebaseMapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Repository uses FireStore, Realtime Database and a FirebaseMapper to serve in implementing classes.
 */
public abstract class FirebaseDatabaseRepository<Model> {

    // Log tag
    private static final String TAG = "FirebaseDatabaseRepository";
    // Mapper to use against query results
    private FirebaseMapper mapper;
    // Database reference
    protected FirebaseFirestore databaseFireStoreReference;
    /**
     * Each constructor sets only one of the two references. Constructors 1 and 2 set the Firestore
     * one, and constructor 3 sets the Realtime Database one. An instance can only serve the
     * listener methods that use the reference it was given.
     */
    protected DatabaseReference realTimeDatabaseReference;
    // Filter by Region
    private String region;
    // Filter by release month
    private String monthFilter;
    // Filter by release platform(s)
    private ArrayList<Integer> platforms;
    // Selected Game ID to filtered by
    private long gameID;

    /*
    * Constructor 1 for ReleasesRepository:
    *  - Accepts Release Mapper to use
    *  - Region to filter by
    *  - Month to filter by
    *  - Platforms to filter by/when necessary
    * */
    public FirebaseDatabaseRepository(FirebaseMapper mapper,
                                      String region,
                                      String monthFilter,
                                      ArrayList<Integer> platforms) {
        // Used by addReleaseListener. Platforms must be non-null there, while an empty list means
        // no platform filter.
        this.mapper = mapper;
        this.monthFilter = monthFilter;
        this.region = region;
        this.platforms = platforms;
        this.databaseFireStoreReference = FirebaseFirestore.getInstance();
    }

    /*
    * Constructor 2 for GameRepository:
    *  - Accepts Game Mapper to use
    *  - GameID to filter by
    * */
    public FirebaseDatabaseRepository(FirebaseMapper mapper,
                                      long gameID) {
        this.mapper = mapper;
        this.gameID = gameID;
        this.databaseFireStoreReference = FirebaseFirestore.getInstance();
    }

    /*
    * Constructor 3 for TrendingRepository:
    *  - Accepts Trending Mapper to use
    *  - Region to filter by
    * */
    public FirebaseDatabaseRepository(FirebaseMapper mapper,
                                      String region) {
        // Leaves monthFilter, platforms and the Firestore reference unset, so only
        // addTrendingListener applies to this instance.
        this.mapper = mapper;
        this.region = region;
        this.realTimeDatabaseReference = FirebaseDatabase.getInstance().getReference();
    }

    /**
     * Interface for Multiple Releases LiveData view model
     * @param <T> Release Implementation Class
     */
    public interface FirebaseDatabaseListRepositoryCallback<T> {

        void onSuccess(List<T> list);

        void onError(Exception e);
    }

    /**
     * Interface for Single Release LiveData view model
     * @param <T> Release implementation class
     */
    public interface FirebaseDatabaseSingleRepositoryCallback<T> {

        void onSuccess(T model);

        void onError(Exception e);
    }

    /**
     * Queries releases based on region, month and platforms filter as well as sorting,
     * and adds a listener that maps the query snapshot data with the member's FirebaseMapper.
     *
     * @param callback Instance of FirebaseDatabaseListRepositoryCallback interface used
     *                 by async implementation classes
     */
    public void addReleaseListener(final FirebaseDatabaseListRepositoryCallback<Model> callback) {

        // If no platforms are set, display all platforms
        if (this.platforms.isEmpty()) {

            // There are three query shapes. No platforms gives one query ordered by date. One
            // platform adds a platform filter and keeps the date order. Two or more run one
            // unordered query per platform and pass all snapshots to BaseOnSuccessListener only
            // after every task succeeds. The collection name joins "new_" and the region, and
            // "m_y" must equal monthFilter exactly.
            this.databaseFireStoreReference.collection("new_" + this.region)
                    .whereEqualTo("m_y", this.monthFilter)
                    .orderBy("date", Query.Direction.ASCENDING)
                    .get()
                    .addOnCompleteListener(new BaseValueOnCompleteListener(this.mapper, callback));
        }
        // If one platform is set, display all games with that platform
        else if (this.platforms.size() == 1) {

            // The platform ID selects a key inside the platforms_set map, so platform 6 filters on
            // "platforms_set.6" being true.
            this.databaseFireStoreReference.collection("new_" + this.region)
                    .whereEqualTo("m_y", this.monthFilter)
                    .whereEqualTo("platforms_set." + this.platforms.get(0), true)
                    .orderBy("date", Query.Direction.ASCENDING)
                    .get()
                    .addOnCompleteListener(new BaseValueOnCompleteListener(this.mapper, callback));
        }
        else {
            // Create an empty ArrayList of Tasks of QuerySnapshots
            ArrayList<Task<QuerySnapshot>> queries = new ArrayList<>();

            // Loop through member's platforms to query
            for (Integer platform : this.platforms) {

                // Add the task of results to the ArrayList
                queries.add(this.databaseFireStoreReference.collection("new_" + this.region)
                        .whereEqualTo("m_y", this.monthFilter)
                        .whereEqualTo("platforms_set." + platform, true)
                        .get());
            }

            // Once all QuerySnapshot Tasks are finished, call the OnSuccessListener
            Tasks.whenAllSuccess(queries).addOnSuccessListener(new BaseOnSuccessListener(this.mapper, callback));
        }
    }

    /**
     * Adds a Task Complete SingleOnCompleteListener to single game model
     * to get only one game based on member's gameID
     *
     * @param callback Instance of FirebaseDatabaseSingleRepositoryCallback interface used
     *                 by async implementation classes
     */
    public void addGameListener(final FirebaseDatabaseSingleRepositoryCallback<Model> callback) {
        // The collection is the same for every region. The numeric game ID is the document key as
        // decimal text, so 42 reads document "42".
        this.databaseFireStoreReference.collection("new_games")
                .document(String.valueOf(this.gameID))
                .get()
                .addOnCompleteListener(new BaseSingleOnCompleteListener(this.mapper, callback));
    }

    /**
     * Adds a Value Event Listener to trending likes database reference
     * that limits top 25 highest querying likes for trending's release model.
     *
     * @param callback Instance of FirebaseDatabaseListRepositoryCallback interface used
     *                 by async implementation classes
     */
    public void addTrendingListener(final FirebaseDatabaseListRepositoryCallback<Model> callback) {

        // Ascending order on starCount plus limitToLast(25) keeps the 25 highest counts, still in
        // ascending order. The value listener stays attached, so the callback runs again on every
        // change under that node.
        this.realTimeDatabaseReference.child("likes")
            .child("new_" + this.region)
            .orderByChild("starCount")
            .limitToLast(25)
            .addValueEventListener(new BaseValueOnEventListener<>(this.mapper, callback));
    }
}
