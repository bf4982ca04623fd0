/*
 * Stand-in for an AdColony video ad (no registry serves the SDK, and no ad is fetched here): in a
 * configured zone it "plays" at once when shown.
 */
package com.jirbo.adcolony;

public class AdColonyVideoAd extends AdColonyAd {
    private final String zoneId;
    private AdColonyAdListener listener;

    public AdColonyVideoAd(String zoneId) {
        this.zoneId = zoneId;
    }

    public AdColonyVideoAd withListener(AdColonyAdListener listener) {
        this.listener = listener;
        return this;
    }

    public boolean isReady() {
        return AdColony.isReady(zoneId);
    }

    public void show() {
        if (isReady()) {
            listener.onAdColonyAdStarted(this);
            shown = true;
        }
        listener.onAdColonyAdAttemptFinished(this);
    }
}
