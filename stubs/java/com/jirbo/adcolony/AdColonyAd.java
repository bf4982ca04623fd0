/*
 * Stand-in for an AdColony ad (no registry serves the SDK).
 */
package com.jirbo.adcolony;

public class AdColonyAd {
    boolean shown;

    public boolean shown() {
        return shown;
    }
}
