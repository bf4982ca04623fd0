/*
 * Stand-in for the AdColony ad network's availability listener (no registry serves the SDK).
 */
package com.jirbo.adcolony;

public interface AdColonyAdAvailabilityListener {
    void onAdColonyAdAvailabilityChange(boolean available, String zoneId);
}
