// Stand-in for the Firebase Realtime Database client (not served): a location in the in-memory tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;

/**
 * A location in the tree. Writes apply at once; listeners hear of them and the returned task
 * completes afterwards, on the main looper.
 */
public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null, 0);
    }

    /** The location below this one; the path may hold several keys joined by "/". */
    public DatabaseReference child(String path) {
        List<String> childPath = new ArrayList<>(this.path);
        childPath.addAll(FirebaseDatabase.splitPath(path));
        return new DatabaseReference(database, childPath);
    }

    /** Replaces what is stored here with the value's stored form; null removes it. */
    public Task<Void> setValue(Object value) {
        database.write(path, StoredValues.toStored(value));
        return completedTask();
    }

    public Task<Void> removeValue() {
        database.write(path, null);
        return completedTask();
    }

    /**
     * On the main looper: reads the value here, calls doTransaction, stores its result when it
     * is a success, notifies listeners, then calls onComplete.
     */
    public void runTransaction(final Transaction.Handler handler) {
        FirebaseDatabase.post(new Runnable() {
            @Override
            public void run() {
                MutableData data = new MutableData(FirebaseDatabase.export(database.read(path)));
                Transaction.Result result = handler.doTransaction(data);
                final boolean committed = result != null && result.isSuccess();
                if (committed) {
                    database.write(path, result.getData().value());
                }
                final DataSnapshot snapshot = new DataSnapshot(key(), database.read(path));
                FirebaseDatabase.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onComplete(null, committed, snapshot);
                    }
                });
            }
        });
    }

    private static Task<Void> completedTask() {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        FirebaseDatabase.post(new Runnable() {
            @Override
            public void run() {
                source.setResult(null);
            }
        });
        return source.getTask();
    }
}
