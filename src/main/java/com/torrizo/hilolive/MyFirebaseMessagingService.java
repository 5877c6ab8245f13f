/*
 * Logs each incoming Firebase Cloud Messaging message. It writes the sender, then the data map
 * with its uid and nickname entries when the map is non-empty, then the notification body when a
 * notification is attached.
 */
package com.torrizo.hilolive;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
	@Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.d("MessagingService", "From: " + remoteMessage.getFrom());

        if (remoteMessage.getData().size() > 0) {
            Log.d("MessagingService", "Message data payload: " + remoteMessage.getData());
            // String.valueOf prints "null" when a key is missing from the data map.
            Log.d("MessagingService", String.valueOf(remoteMessage.getData().get("uid")));
            Log.d("MessagingService", String.valueOf(remoteMessage.getData().get("nickname")));
        }

        if (remoteMessage.getNotification() != null) {
            Log.d("MessagingService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

    }
}
