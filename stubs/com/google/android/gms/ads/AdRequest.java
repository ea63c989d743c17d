/*
 * Stand-in for Google Mobile Ads' AdRequest, which no registry here serves: a request that no
 * server answers.
 */
package com.google.android.gms.ads;

public class AdRequest {
}
