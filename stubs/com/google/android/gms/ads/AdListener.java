/*
 * Stand-in for Google Mobile Ads' AdListener, which no registry here serves. No ad is ever
 * loaded here, so nothing calls it.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
