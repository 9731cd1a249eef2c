/*
 * Turns a Firebase ValueEventListener into a repository list callback. Each data change maps the
 * whole snapshot into a model list and passes it to onSuccess. A cancelled read becomes an
 * exception for onError. When attached as a lasting listener, the callback can receive a new list
 * on every change.
 */
package com.fenritra.gamingreminder.data.listeners;

import android.support.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.fenritra.gamingreminder.data.mapper.FirebaseMapper;
import com.fenritra.gamingreminder.data.repository.FirebaseDatabaseRepository;

import java.util.List;

/**
 * The type parameters are ordered Entity, Model, the reverse of the other listeners, and must
 * match the mapper passed in.
 */
public class BaseValueOnEventListener<Entity, Model> implements ValueEventListener {

    private FirebaseMapper<Entity, Model> mapper;
    private FirebaseDatabaseRepository.FirebaseDatabaseListRepositoryCallback<Model> callback;

    public BaseValueOnEventListener(FirebaseMapper<Entity, Model> mapper,
                                    FirebaseDatabaseRepository.FirebaseDatabaseListRepositoryCallback<Model> callback) {
        this.mapper = mapper;
        this.callback = callback;
    }

    @Override
    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
        // The mapper reads the whole snapshot, including how its children become models.
        List<Model> list = mapper.mapList(dataSnapshot);
        callback.onSuccess(list);
    }

    @Override
    public void onCancelled(@NonNull DatabaseError databaseError) {
        // The DatabaseError is handed on as its exception form.
        callback.onError(databaseError.toException());
    }
}
