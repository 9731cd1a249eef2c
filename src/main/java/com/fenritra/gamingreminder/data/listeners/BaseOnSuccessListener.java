/*
 * Merges the results of several Firestore queries, delivered together, into one list of models and
 * hands it to a list callback. One shared mapper handles every snapshot, so each release id
 * appears at most once across all of them.
 */
package com.fenritra.gamingreminder.data.listeners;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.QuerySnapshot;
import com.fenritra.gamingreminder.data.mapper.FirebaseMapper;
import com.fenritra.gamingreminder.data.repository.FirebaseDatabaseRepository;

import java.util.ArrayList;
import java.util.List;

public class BaseOnSuccessListener<Model, Entity> implements OnSuccessListener<List<QuerySnapshot>> {

    private FirebaseMapper<Entity, Model> mapper;
    private FirebaseDatabaseRepository.FirebaseDatabaseListRepositoryCallback<Model> callback;

    public BaseOnSuccessListener(FirebaseMapper<Entity, Model> mapper, FirebaseDatabaseRepository.FirebaseDatabaseListRepositoryCallback<Model> callback){
        this.mapper = mapper;
        this.callback = callback;
    }

    @Override
    public void onSuccess(List<QuerySnapshot> querySnapshots) {
        // An empty snapshot list is reported as an error, but snapshots that hold no documents
        // still give success with an empty list.
        if(!querySnapshots.isEmpty()){
            ArrayList<Model> list = new ArrayList<>();
            for(QuerySnapshot querySnapshot : querySnapshots)
                list.addAll(mapper.mapList(querySnapshot));
            callback.onSuccess(list);
        } else {
            callback.onError(new Exception("QuerySnapShots is empty"));
        }
    }
}
