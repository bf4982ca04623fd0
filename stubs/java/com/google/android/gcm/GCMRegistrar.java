/*
 * Stand-in for the GCM client library's GCMRegistrar (no registry serves it): it issues push
 * registration ids on this device and hands them to the app's GCMIntentService.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

public final class GCMRegistrar {

    private static final String REGISTRATION_ID = "regId";

    private GCMRegistrar() {
    }

    /** Every device here runs the push service. */
    public static void checkDevice(Context context) {
    }

    /** Messages reach only an app that declares its C2D_MESSAGE permission. */
    public static void checkManifest(Context context) {
        String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
        try {
            context.getPackageManager().getPermissionInfo(permission, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Application does not define permission " + permission);
        }
    }

    public static String getRegistrationId(Context context) {
        return preferences(context).getString(REGISTRATION_ID, "");
    }

    public static boolean isRegistered(Context context) {
        return getRegistrationId(context).length() > 0;
    }

    public static void register(Context context, String... senderIds) {
        // Makes the id itself from the first sender id and a random UUID and sends it straight to
        // the app's service; the real library asks the Google Services Framework and gets the id
        // back by broadcast.
        String id = senderIds[0] + ":" + UUID.randomUUID();
        context.startService(serviceIntent(context, GCMBaseIntentService.ACTION_REGISTRATION).putExtra("registration_id", id));
    }

    public static void unregister(Context context) {
        String id = getRegistrationId(context);
        preferences(context).edit().remove(REGISTRATION_ID).apply();
        context.startService(serviceIntent(context, GCMBaseIntentService.ACTION_REGISTRATION).putExtra("unregistered", id));
    }

    static void setRegistrationId(Context context, String id) {
        preferences(context).edit().putString(REGISTRATION_ID, id).apply();
    }

    private static Intent serviceIntent(Context context, String action) {
        return new Intent(action).setClassName(context, context.getPackageName() + ".GCMIntentService");
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
    }
}
