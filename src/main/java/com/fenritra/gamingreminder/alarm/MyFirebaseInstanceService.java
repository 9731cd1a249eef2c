/*
 * Receives Firebase Cloud Messaging messages and passes them to the base implementation without
 * any handling of its own.
 */
package com.fenritra.gamingreminder.alarm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseInstanceService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
    }
}
