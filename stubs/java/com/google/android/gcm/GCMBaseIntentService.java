/*
 * Stand-in for the GCM client library's GCMBaseIntentService (no registry serves it): it reads the
 * registration and message intents of the push service and calls the app's handlers.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private final String[] senderIds;

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
        this.senderIds = senderIds;
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected void onDeletedMessages(Context context, int total) {
    }

    /** True: registration is tried again. */
    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        // No wake lock is released here; the real service releases one taken when the intent
        // arrived.
        Context context = getApplicationContext();
        String error = intent.getStringExtra("error");
        if (ACTION_RECEIVE.equals(intent.getAction())) {
            if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
                onDeletedMessages(context, Integer.parseInt(intent.getStringExtra("total_deleted")));
            } else {
                onMessage(context, intent);
            }
        } else if (intent.hasExtra("registration_id")) {
            GCMRegistrar.setRegistrationId(context, intent.getStringExtra("registration_id"));
            onRegistered(context, intent.getStringExtra("registration_id"));
        } else if (intent.hasExtra("unregistered")) {
            onUnregistered(context, intent.getStringExtra("unregistered"));
        } else if ("SERVICE_NOT_AVAILABLE".equals(error)) {
            if (onRecoverableError(context, error)) {
                // Registers again at once; the real library instead schedules the retry for later
                // with an exponential backoff.
                GCMRegistrar.register(context, senderIds);
            }
        } else {
            onError(context, error);
        }
    }
}
