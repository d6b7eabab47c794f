// Stand-in for Yandex Mobile Ads (com.yandex.mobile.ads.interstitial.InterstitialAd): loadAd succeeds when an ad unit
// id is set (otherwise it reports an invalid request, code 2); show() of a loaded ad reports onAdShown, onImpression
// and onAdDismissed. Every event goes on the main thread to the listener set at that time; none after destroy().
package com.yandex.mobile.ads.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;

public class InterstitialAd {
    private String adUnitId;
    private InterstitialAdEventListener listener;
    private boolean loaded;
    private boolean destroyed;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdEventListener(InterstitialAdEventListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest adRequest) {
        final String unit = adUnitId;
        post(() -> {
            if (unit == null || unit.isEmpty()) {
                if (listener != null) listener.onAdFailedToLoad(new AdRequestError(2));
            } else {
                loaded = true;
                if (listener != null) listener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded && !destroyed;
    }

    public void show() {
        if (!isLoaded()) return;
        loaded = false;
        post(() -> {
            if (listener != null) listener.onAdShown();
        });
        post(() -> {
            if (listener != null) listener.onImpression(new ImpressionData() {
            });
        });
        post(() -> {
            if (listener != null) listener.onAdDismissed();
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }

    /** Runs r on the main thread unless the ad is destroyed by then. */
    private void post(final Runnable r) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed) r.run();
        });
    }
}
