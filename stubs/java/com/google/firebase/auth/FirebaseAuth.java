// Stand-in for Firebase Auth (a sign-in service, not served): in-memory e-mail sign-in; listeners and tasks run on the main looper.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth auth);
    }

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** Null while signed out. */
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        synchronized (this) {
            currentUser = null;
        }
        notifyListeners();
    }

    /** The listener is told once right away (on the main looper) and again on each sign-in and sign-out. */
    public void addAuthStateListener(@NonNull AuthStateListener listener) {
        synchronized (this) {
            listeners.add(listener);
        }
        notifyListener(listener);
    }

    /** The listener hears of nothing after this, not even a change already under way. */
    public synchronized void removeAuthStateListener(@NonNull AuthStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Any non-empty e-mail with a non-empty password signs in. The task completes on the main
     * looper; an empty e-mail or password gives a failed task.
     */
    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        final TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        boolean noEmail = email == null || email.trim().isEmpty();
        boolean noPassword = password == null || password.isEmpty();
        // The Firebase client rejects an empty e-mail or password by throwing
        // IllegalArgumentException from this call. This stub instead returns a task that fails on
        // the main looper.
        if (noEmail || noPassword) {
            String missing = noEmail && noPassword ? "e-mail address and password are"
                    : noEmail ? "e-mail address is" : "password is";
            final Exception error = new IllegalArgumentException("The " + missing + " missing.");
            mainHandler().post(new Runnable() {
                @Override
                public void run() {
                    source.setException(error);
                }
            });
            return source.getTask();
        }

        final FirebaseUser user = userFor(email.trim());
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                synchronized (FirebaseAuth.this) {
                    currentUser = user;
                }
                source.setResult(new AuthResult() {
                    @Override
                    public FirebaseUser getUser() {
                        return user;
                    }
                });
                notifyListeners();
            }
        });
        return source.getTask();
    }

    private static FirebaseUser userFor(String email) {
        byte[] key = email.toLowerCase(Locale.US).getBytes(Charset.forName("UTF-8"));
        // The uid is derived from the lower-cased e-mail, so an address always gets the same uid.
        // In Firebase the server assigns the uid when the account is created.
        String uid = UUID.nameUUIDFromBytes(key).toString().replace("-", "");
        int at = email.indexOf('@');
        // Firebase leaves an e-mail account's display name null until a profile sets it. Here it
        // is the text before the '@'.
        String name = at >= 0 ? email.substring(0, at) : email;
        return new FirebaseUser(uid, name, email);
    }

    private void notifyListeners() {
        List<AuthStateListener> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        for (AuthStateListener listener : copy) {
            notifyListener(listener);
        }
    }

    private void notifyListener(final AuthStateListener listener) {
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                synchronized (FirebaseAuth.this) {
                    if (!listeners.contains(listener)) {
                        return;
                    }
                }
                listener.onAuthStateChanged(FirebaseAuth.this);
            }
        });
    }

    private static Handler mainHandler() {
        return new Handler(Looper.getMainLooper());
    }
}
