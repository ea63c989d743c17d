/*
 * Stand-in for ConsentSDK, which no registry here serves. It hands out a plain ad request; no
 * consent form is shown, as no ads are served here.
 */
package com.ayoubfletcher.consentsdk;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class ConsentSDK {

    public static AdRequest getAdRequest(Context context) {
        return new AdRequest();
    }
}
