/*
 * Turns an incoming OneSignal push into a locally built notification that opens a deep link for an
 * entry. onNotificationProcessing pulls the title, body and the entryId, phone and email extras
 * from the payload and passes them to notify, which test also calls directly. notify looks the
 * entry up through DatabaseHandler and DataManager to fill in a fallback title, the entry's first
 * photo as large icon and missing contact details, then adds View, Call and Email actions as
 * available. It creates the high-importance channel on first use where the platform has channels,
 * and posts under an ID taken from entryId.
 */
package com.dravetro.travelguide;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OSNotificationReceivedResult;

import java.lang.reflect.Method;

public class OneSignalPushNotificationsReceiver extends NotificationExtenderService {

    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {

        OSNotificationPayload payload = receivedResult.payload;

        // Any exception from here on, including a non-numeric entryId or a failure inside notify,
        // is logged and turns the result into false.
        try {

            String pushTitle = null;
            // An empty or missing title falls back to the app name, so notify never receives an
            // empty title from this path.
            if (payload.title != null && payload.title.length() > 0) {
                pushTitle = payload.title;
            } else {
                pushTitle = getBaseContext().getString(R.string.app_name);
            }

            String pushMessage = payload.body;
            // A missing entryId key gives the default "-1"; a value such as "abc" makes parseInt
            // throw, so nothing is shown and false is returned.
            Integer entryId = payload.additionalData == null ? -1 : Integer.parseInt(payload.additionalData.optString("entryId", "-1"));
            // optString without a default yields an empty string for a missing key, which notify
            // later replaces from the entry or drops as too short.
            String pushPhone = payload.additionalData == null ? null : payload.additionalData.optString("phone");
            String pushEmail = payload.additionalData == null ? null : payload.additionalData.optString("email");

            notify(getBaseContext(), pushTitle, pushMessage, entryId, pushEmail, pushPhone);

            // Returning true tells the OneSignal service the push was handled here.
            return true;

        } catch (Exception e) {
            Logger.Log(getClass(), "onReceive", "JSONException: ", e.getMessage());
        }
        return false;
    }

    /**
     * Posts a sample notification for entry 1 through the same path, so it needs that entry's data
     * to exist for icon and title lookups.
     */
    public static void test(@NonNull Context context) throws Exception {
        OneSignalPushNotificationsReceiver.notify(context, "Title", "Message", 1, "someone@mail.example", "+10000000000");
    }

    static public void notify(@NonNull Context context, String pushTitle, String pushMessage, Integer entryId, String pushEmail, String pushPhone) throws Exception {
        DatabaseHandler databaseHandler = DatabaseHandler.get(context);
        DataManager dataManager = DataManager.get(context);

        Entry entry = null;
        Intent notifIntent;

        // The entry may be null (for example for entryId -1), in which case title, icon and
        // contacts come only from the push.
        entry = databaseHandler.findEntryById(entryId, dataManager);

        // The launcher icon stays as the large icon unless the entry supplies a photo.
        Bitmap notifIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);

        // isEvent only selects the notification category, "event" versus "promo".
        boolean isEvent = false;
        String actualTitle = pushTitle;
        if (entry != null)
        {
            // -9 is the root category of events
            isEvent = entry.getRootCategoryId(dataManager) == -9;
            // Only a blank title switches to the entry title; for example a whitespace-only title
            // "  " becomes entry.getTitle(), while "Sale" is kept.
            actualTitle = pushTitle == null || pushTitle.trim().length() < 1 ? entry.getTitle() : pushTitle;

            //large icon from the entry's first photo
            if (entry.getPhotos() != null && entry.getPhotos().isEmpty() == false) {
                Drawable photoDrawable = dataManager.getPhotoDrawable(context, entry, entry.getPhotos().get(0));
                if (photoDrawable instanceof BitmapDrawable) {
                    notifIcon = ((BitmapDrawable) photoDrawable).getBitmap();
                } else if (photoDrawable != null) {
                    // A drawable that is not a BitmapDrawable is rasterised at its intrinsic size;
                    // a drawable reporting -1 for width or height makes createBitmap throw, which
                    // ends notify.
                    Bitmap bitmap = Bitmap.createBitmap(photoDrawable.getIntrinsicWidth(), photoDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    photoDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    photoDrawable.draw(canvas);
                    notifIcon = bitmap;
                }
            }

            //update phone/email if entry exists
            pushPhone = pushPhone == null || pushPhone.length() < 4 ? (entry != null && entry.getPhone_number() != null && entry.getPhone_number().length() > 0 ? entry.getPhone_number() : null) : pushPhone;
            // As with the phone just above (kept only if at least 4 characters), an email shorter
            // than 3 characters is replaced by the entry's non-empty email, or by null.
            pushEmail = pushEmail == null || pushEmail.length() < 3 ? (entry != null && entry.getEmail() != null && entry.getEmail().length() > 0 ? entry.getEmail() : null) : pushEmail;
        }

        // Builds the deep link that AppUrlCall parses; for entryId 42 and message "Hi there" it
        // ends in "://show/?entryId=42&message=Hi%20there&title=..." with method "show".
        notifIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getApplicationContext().getString(R.string.deep_linking_app_scheme) + "://show/?entryId=" + entryId +
            "&message=" + Uri.encode(pushMessage) +
            "&title=" + Uri.encode(actualTitle)));

        // All PendingIntents here use request code 0, so they stay distinct only through their
        // differing data URIs.
        PendingIntent viewEntryPendingIntent = PendingIntent.getActivity(context, 0,
                notifIntent, 0);

        PendingIntent dummyPendingIntent = PendingIntent.getActivity(context, 0,
                new Intent(Intent.ACTION_VIEW, Uri.parse(context.getApplicationContext().getString(R.string.deep_linking_app_scheme) + "://tmp")),
                0);

        // This channel ID must match the one looked up and created below, or Android 8+ drops the
        // notification.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "com.dravetro.paphos")
                .setSmallIcon(R.drawable.ic_stat_ic_notification_bar)
                .setContentTitle(actualTitle)
                .setContentText(pushMessage)
                .setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .setTicker(pushMessage)
                .setGroup(context.getString(R.string.app_name))
                .setContentIntent(viewEntryPendingIntent)
                .setLargeIcon(notifIcon)
                .setCategory(isEvent ? "event" : "promo")
                .addAction(android.R.drawable.ic_menu_view, context.getString(R.string.view_entry), viewEntryPendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .setBigContentTitle(actualTitle)
                        .bigText(pushMessage)
                        .setSummaryText(context.getString(R.string.app_name))
                );

        // The Call action and person are added only for a non-empty phone, using a tel: URI.
        if (pushPhone != null && pushPhone.length() > 0) {
            String phoneNumber = "tel:" + pushPhone;
            PendingIntent phonePendingIntent = PendingIntent.getActivity(context, 0,
                    new Intent(Intent.ACTION_VIEW, Uri.parse(phoneNumber)),
                    0);

            builder.addPerson(phoneNumber);
            builder.addAction(android.R.drawable.ic_menu_call, context.getString(R.string.call), phonePendingIntent);
        }

        // The mailto URI carries an encoded subject and body, both formatted with the app name.
        if (pushEmail != null && pushEmail.length() > 0) {
            String email = "mailto:" + pushEmail +
                    "?subject=" + Uri.encode(context.getString(R.string.not_action_email_title, context.getString(R.string.app_name))) +
                    "&body=" + Uri.encode(context.getString(R.string.not_action_email_body, context.getString(R.string.app_name)));
            PendingIntent emailPendingIntent = PendingIntent.getActivity(context, 0,
                    new Intent(Intent.ACTION_VIEW, Uri.parse(email)),
                    0);

            builder.addPerson(email);
            builder.addAction(android.R.drawable.ic_menu_send, context.getString(R.string.email), emailPendingIntent);
        }

        Notification notification = builder.build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        //enable heads up for android 8+
        try {
            // Where NotificationManager lacks getNotificationChannel, getMethod throws and the
            // empty catch skips channel setup, leaving posting unchanged.
            Method getNotChannelMeth = notificationManager.getClass().getMethod("getNotificationChannel", String.class);
            if (getNotChannelMeth != null) {
                NotificationChannel mChannel = notificationManager.getNotificationChannel("com.dravetro.paphos");
                // The channel is created only when absent, so changes to these settings do not
                // reach installs that already have it.
                if (mChannel == null) {
                    CharSequence name = context.getResources().getString(R.string.notif_channel_name);
                    String description = context.getResources().getString(R.string.notif_channel_description);
                    // High importance is what lets the notification appear as heads-up.
                    int importance = NotificationManager.IMPORTANCE_HIGH;
                    mChannel = new NotificationChannel("com.dravetro.paphos", name, importance);
                    mChannel.setDescription(description);
                    mChannel.enableLights(true);
                    mChannel.setLightColor(context.getResources().getColor(R.color.splash_bg));
                    mChannel.enableVibration(true);
                    // The pattern alternates wait and vibrate durations in milliseconds, starting
                    // with a 100 ms wait.
                    mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                    notificationManager.createNotificationChannel(mChannel);
                }
            }
        } catch (Throwable t) {
        }

        // Integer.hashCode is the value itself, so each entry gets its own slot and a new push for
        // the same entry replaces the old one; pushes without an entryId all share ID -1.
        notificationManager.notify(entryId.hashCode(), notification);
    }
}
