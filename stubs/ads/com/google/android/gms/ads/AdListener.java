// Stand-in for Google Mobile Ads, which is an ad service and is not served: no ad ever loads, so
// no callback is ever made.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
