// Stand-in for the Google Mobile Ads SDK, which can't be had here: a blank native ad.
package com.google.android.gms.ads.nativead;

/**
 * Concrete here; the SDK's NativeAd is abstract.
 */
public class NativeAd {

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
