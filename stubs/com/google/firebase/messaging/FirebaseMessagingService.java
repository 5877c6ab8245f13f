/*
 * Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.FirebaseMessagingService
 * (the real Firebase can't run without Google services). No push message arrives from outside:
 * deliver() plays the push service's part, sending the message as the MESSAGING_EVENT intent the
 * app's manifest service filters on; the service hands it to onMessageReceived.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    public static final String ACTION = "com.google.firebase.MESSAGING_EVENT";

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /**
     * Delivers a push message to the app's messaging service: string extras "from",
     * "notification.title" and "notification.body" (no notification part without both), every
     * other entry of data as the data.
     */
    public static void deliver(Context context, String from, Map<String, String> data, String title, String body) {
        Intent intent = new Intent(ACTION).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services.isEmpty()) {
            return;
        }
        intent.setComponent(new ComponentName(context.getPackageName(), services.get(0).serviceInfo.name));
        for (Map.Entry<String, String> e : data.entrySet()) {
            intent.putExtra(e.getKey(), e.getValue());
        }
        intent.putExtra("from", from);
        if (title != null && body != null) {
            intent.putExtra("notification.title", title);
            intent.putExtra("notification.body", body);
        }
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION.equals(intent.getAction())) {
            Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
            Map<String, String> data = new HashMap<String, String>();
            for (String key : extras.keySet()) {
                if (!key.equals("from") && !key.startsWith("notification.")) {
                    data.put(key, extras.getString(key));
                }
            }
            String title = extras.getString("notification.title");
            String body = extras.getString("notification.body");
            onMessageReceived(new RemoteMessage(extras.getString("from"), data,
                    title != null && body != null ? new RemoteMessage.Notification(title, body) : null));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
