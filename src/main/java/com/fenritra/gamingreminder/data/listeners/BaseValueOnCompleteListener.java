/*
 * Maps the result of one Firestore query into a list of models and passes it to a list callback,
 * or forwards the task's exception on failure.
 */
package com.fenritra.gamingreminder.data.listeners;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.QuerySnapshot;
import com.fenritra.gamingreminder.data.mapper.FirebaseMapper;
import com.fenritra.gamingreminder.data.repository.FirebaseDatabaseRepository;

import java.util.List;

public class BaseValueOnCompleteListener<Model, Entity> implements OnCompleteListener<QuerySnapshot> {

    private FirebaseMapper<Entity, Model> mapper;
    private FirebaseDatabaseRepository.FirebaseDatabaseListRepositoryCallback<Model> callback;

    public BaseValueOnCompleteListener(FirebaseMapper<Entity, Model> mapper, FirebaseDatabaseRepository.FirebaseDatabaseListRepositoryCallback<Model> callback){
        this.mapper = mapper;
        this.callback = callback;
    }
    @Override
    public void onComplete(@NonNull Task<QuerySnapshot> task) {
        if(task.isSuccessful()){
            // Unlike BaseOnSuccessListener, an empty result is not an error: it gives an empty
            // list, and releases whose ids this mapper has already returned are left out.
            List<Model> list = mapper.mapList(task.getResult());
            callback.onSuccess(list);
        } else {
            callback.onError(task.getException());
        }
    }
}
