/*
 * Receives Google Cloud Messaging callbacks for the sender id in Constants and turns each into
 * feedback for the user. On registration the id is saved under device_token in shared preferences,
 * and then registerGcmOnServer is called. Unregistration, deleted-message counts and errors only
 * log and show a message through Utilities. Each incoming push's message extra becomes a
 * notification that reopens the Dashboard.
 */
package com.zaldatix;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.zaldatix.activties.Dashboard;
import com.zaldatix.utilities.Constants;
import com.zaldatix.utilities.Utilities;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {

    private static final String TAG = "GCMIntentService";

    public GCMIntentService() {
        // The project number passed to the base class is the sender id whose messages this service
        // accepts.
        super(Constants.GOOGLE_PROJECT_NUMBER);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.i(TAG, "Device registered: regId = " + registrationId);
        Utilities.displayMessage(context, "Your device registred with GCM");
        // The id is saved before the server call, so it is kept in preferences whatever that call
        // does.
        Utilities.saveValueToSharedPreference("device_token", registrationId, context);
        Utilities.registerGcmOnServer(context);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i(TAG, "Device unregistered");
        Utilities.displayMessage(context, getString(R.string.gcm_unregistered));
    }

    @Override
    protected void onMessage(Context context, Intent intent) {

        // A push without a message extra logs null and yields a notification with no body text.
        Log.i(TAG, "Received message : " + intent.getStringExtra("message"));

        // notifies user
        generateNotificationWithClick(context, intent.getStringExtra("message"));

    }

    /**
     * Shows a notification with the given message that opens the Dashboard when clicked.
     */
    private void generateNotificationWithClick(Context context, String message) {
        int icon = R.drawable.default_logo;
        NotificationManager notifManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        String title = context.getString(R.string.app_name);

        // With CLEAR_TOP and SINGLE_TOP, an existing Dashboard in the task has the activities
        // above it removed and receives the intent, instead of a second copy being created.
        Intent notificationIntent = new Intent(context, Dashboard.class);
        // set intent so it does not start a new activity
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Because request code 245 is fixed and the flags are 0, a later call with an equal intent
        // gets back the same PendingIntent.
        PendingIntent intent =
                PendingIntent.getActivity(context, 245, notificationIntent, 0);

        Notification n = new Notification.Builder(this)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new Notification.BigTextStyle()
                        .bigText(message))
                .setSmallIcon(icon)
                .setContentIntent(intent)
                .build();

        // Auto-cancel removes the notification when it is tapped. Sound and vibration are OR-ed
        // into defaults, so values the builder already set are kept.
        n.flags = n.flags | Notification.FLAG_AUTO_CANCEL;
        n.defaults = n.defaults | Notification.DEFAULT_SOUND;
        n.defaults = n.defaults | Notification.DEFAULT_VIBRATE;
        // Id 0 is fixed, so each new message replaces the previous notification instead of adding
        // another.
        notifManager.notify(0, n);
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
        Log.i(TAG, "Received deleted messages notification");
        // The count of messages dropped by the server is formatted into the gcm_deleted string.
        String message = getString(R.string.gcm_deleted, total);
        Utilities.displayMessage(context, message);
    }

    @Override
    public void onError(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);
        Utilities.displayMessage(context, getString(R.string.gcm_error, errorId));
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        // log message
        Log.i(TAG, "Received recoverable error: " + errorId);
        Utilities.displayMessage(context, getString(R.string.gcm_recoverable_error,
                errorId));
        // The base class result is returned unchanged, so its retry decision stands; this override
        // only adds the log line and the message.
        return super.onRecoverableError(context, errorId);
    }

}
