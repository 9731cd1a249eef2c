// Stand-in for the Firebase Realtime Database client (not served): the exception of a database error.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }
}
