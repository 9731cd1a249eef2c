// Stand-in for the Firebase Realtime Database client (not served): a read-change-write of one location.
package com.google.firebase.database;

public class Transaction {

    private Transaction() {
    }

    /**
     * Only successful results can be built here, since the stub has no Transaction.abort() as the
     * real client does.
     */
    public static Result success(MutableData data) {
        return new Result(true, data);
    }

    public interface Handler {

        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static class Result {

        private final boolean success;
        private final MutableData data;

        Result(boolean success, MutableData data) {
            this.success = success;
            this.data = data;
        }

        boolean isSuccess() {
            return success;
        }

        MutableData getData() {
            return data;
        }
    }
}
