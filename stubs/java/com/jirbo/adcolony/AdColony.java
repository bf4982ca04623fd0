/*
 * Stand-in for the AdColony ad network (no registry serves the SDK): an ad is ready in each zone
 * that the app configured, while the device has a network.
 */
package com.jirbo.adcolony;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class AdColony {

    private static Context context;
    private static final Set<String> zones = new HashSet<String>();

    public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
        context = activity.getApplicationContext();
        zones.addAll(Arrays.asList(zoneIds));
    }

    public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
        for (String zone : zones) {
            listener.onAdColonyAdAvailabilityChange(isReady(zone), zone);
        }
    }

    static boolean isReady(String zoneId) {
        if (context == null || !zones.contains(zoneId)) {
            return false;
        }
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public static void resume(Activity activity) {
    }

    public static void pause() {
    }
}
