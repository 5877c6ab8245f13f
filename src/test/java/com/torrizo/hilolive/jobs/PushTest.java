/*
 * Hands a push to the Firebase messaging entry point with data fields and a notification, then
 * checks the Android log that Robolectric captures under the tag MessagingService. The test waits
 * until the sender is logged before it asserts on the other lines, so the delivery has been
 * handled by then.
 */
package com.torrizo.hilolive.jobs;

import static org.junit.Assert.assertTrue;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.torrizo.hilolive.MyFirebaseMessagingService;
import com.torrizo.hilolive.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

/** A push message reaches MyFirebaseMessagingService through the Firebase stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Rule
    public StandInRule app = new StandInRule();

    /**
     * Scans every captured log entry for the tag MessagingService and matches by substring, so any
     * line containing the text counts.
     */
    private boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MessagingService")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void messageArrives() {
        Map<String, String> data = new HashMap<String, String>();
        data.put("uid", "100001");
        data.put("nickname", "Nana");
        FirebaseMessagingService.deliver(RuntimeEnvironment.getApplication(), "hilolive-push", data, "Live", "Nana is live");
        // The later assertions rely on this wait: they read the log once, with no polling of their
        // own.
        app.waitUntil("the message handled", () -> logged("From: hilolive-push"));
        assertTrue(app.service(MyFirebaseMessagingService.class) != null);
        assertTrue(logged("Nana"));
        assertTrue(logged("Message Notification Body: Nana is live"));
    }
}
