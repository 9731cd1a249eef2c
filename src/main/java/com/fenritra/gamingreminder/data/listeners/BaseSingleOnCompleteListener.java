/*
 * Turns the result of a single Firestore document read into one model for a single-item callback,
 * with exactly one callback call per completion.
 */
package com.fenritra.gamingreminder.data.listeners;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.fenritra.gamingreminder.data.mapper.FirebaseMapper;
import com.fenritra.gamingreminder.data.repository.FirebaseDatabaseRepository;

public class BaseSingleOnCompleteListener<Model, Entity> implements OnCompleteListener<DocumentSnapshot> {

    private FirebaseMapper<Entity, Model> mapper;
    private FirebaseDatabaseRepository.FirebaseDatabaseSingleRepositoryCallback<Model> callback;

    public BaseSingleOnCompleteListener(FirebaseMapper<Entity, Model> mapper, FirebaseDatabaseRepository.FirebaseDatabaseSingleRepositoryCallback<Model> callback) {
        this.mapper = mapper;
        this.callback = callback;
    }

    @Override
    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
        // A failed task ends with the task's own exception, and a read that finds no document gets
        // its own error, so onSuccess only ever receives a mapped model.
        if(task.isSuccessful()){
            DocumentSnapshot document = task.getResult();
            if(document.exists()){
                // mapList on a DocumentSnapshot just delegates to map, so no id deduplication
                // happens here.
                Model model = mapper.mapList(document);
                callback.onSuccess(model);
            } else {
                callback.onError(new Exception("DocumentSnapshot not found"));
            }
        } else {
            callback.onError(task.getException());
        }
    }
}
