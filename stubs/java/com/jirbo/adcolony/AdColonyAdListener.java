/*
 * Stand-in for the AdColony ad network's listener (no registry serves the SDK).
 */
package com.jirbo.adcolony;

public interface AdColonyAdListener {
    void onAdColonyAdStarted(AdColonyAd ad);

    void onAdColonyAdAttemptFinished(AdColonyAd ad);
}
