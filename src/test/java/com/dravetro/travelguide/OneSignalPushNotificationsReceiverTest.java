/*
 * Robolectric tests for how OneSignalPushNotificationsReceiver turns a received push into a
 * notification. Each test passes a payload with a fixed body through onNotificationProcessing and
 * checks what NotificationManager received, through its shadow. Only the first test syncs the
 * sample guide, so that entry 5 exists.
 */
package com.dravetro.travelguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.dravetro.travelguide.sync.SyncAlarmReceiverTest;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OSNotificationReceivedResult;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class OneSignalPushNotificationsReceiverTest {

    /**
     * Holds the served guide and its photo; it is removed after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    private final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Builds a fresh service on each call and returns the receiver's own result, which the tests
     * expect to be false only for the bad entry id.
     */
    private boolean receive(JSONObject additionalData) {
        OSNotificationReceivedResult result = new OSNotificationReceivedResult();
        result.payload = new OSNotificationPayload();
        result.payload.title = "";
        result.payload.body = "Tonight at eight";
        result.payload.additionalData = additionalData;
        return Robolectric.buildService(OneSignalPushNotificationsReceiver.class).create().get().onNotificationProcessing(result);
    }

    private static String actionTarget(Notification.Action action) {
        // The saved intent's data URI is what tapping the action would open.
        return shadowOf(action.actionIntent).getSavedIntent().getDataString();
    }

    @Test
    public void pushForASyncedEventPostsItsEntry() throws Exception {
        SyncAlarmReceiverTest.syncGuide(context, folder.getRoot());
        // entryId is sent as a string and matches entry 5 stored by the sync.
        assertTrue(receive(new JSONObject().put("entryId", "5")));

        Notification notification = shadowOf(notificationManager).getNotification(5);
        assertEquals("com.dravetro.paphos", notification.getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notificationManager.getNotificationChannel("com.dravetro.paphos").getImportance());
        assertEquals(context.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Tonight at eight", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("event", notification.category);
        assertEquals(24, notification.getLargeIcon().getBitmap().getWidth());
        assertEquals(3, notification.actions.length);
        // The open action links to the entry and carries the push text URL-encoded, with "%20" for
        // each space.
        assertTrue(actionTarget(notification.actions[0]).contains("://show/?entryId=5&message=Tonight%20at%20eight"));
        // The call and mail actions carry the entry's phone number and email from the synced
        // document.
        assertEquals("tel:+35700000000", actionTarget(notification.actions[1]));
        assertTrue(actionTarget(notification.actions[2]).startsWith("mailto:jazz@example.com?subject="));
    }

    @Test
    public void pushWithoutEntryOrWithBadEntryId() throws Exception {
        // A non-numeric entryId is refused, and nothing is posted.
        assertFalse(receive(new JSONObject().put("entryId", "five")));
        ShadowNotificationManager shadow = shadowOf(notificationManager);
        assertEquals(0, shadow.size());

        // Without additional data the push is still posted, under id -1, with one action and the
        // category "promo".
        assertTrue(receive(null));
        Notification notification = shadow.getNotification(-1);
        assertEquals(1, notification.actions.length);
        assertEquals("promo", notification.category);
    }

    @Test
    public void sampleNotification() throws Exception {
        // Posts the receiver's built-in sample, which is expected under id 1 with three actions.
        OneSignalPushNotificationsReceiver.test(context);
        assertEquals(3, shadowOf(notificationManager).getNotification(1).actions.length);
    }
}
