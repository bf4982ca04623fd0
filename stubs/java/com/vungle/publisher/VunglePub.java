/*
 * Stand-in for the Vungle ad network (no registry serves the SDK, and no ad is fetched here): once
 * initialised, with a network, an ad is ready; it "plays" at once and the listeners hear it start
 * and end as watched. Without one they hear that no ad is available.
 */
package com.vungle.publisher;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class VunglePub {

    private static final VunglePub INSTANCE = new VunglePub();
    private static final int VIDEO_MILLIS = 15000;
    private Context context;
    private EventListener[] listeners = new EventListener[0];

    public static VunglePub getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId) {
        this.context = context.getApplicationContext();
    }

    public void setEventListeners(EventListener... listeners) {
        this.listeners = listeners;
    }

    public void playAd() {
        NetworkInfo network = context == null ? null
                : ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        for (EventListener listener : listeners) {
            if (network == null || !network.isConnected()) {
                listener.onAdUnavailable("No ad is ready");
            } else {
                listener.onAdStart();
                listener.onVideoView(true, VIDEO_MILLIS, VIDEO_MILLIS);
                listener.onAdEnd(false);
            }
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
