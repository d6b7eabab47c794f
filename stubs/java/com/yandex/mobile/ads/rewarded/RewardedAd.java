// Stand-in for Yandex Mobile Ads (com.yandex.mobile.ads.rewarded.RewardedAd): loadAd succeeds when an ad unit id is set
// (otherwise it reports an invalid request, code 2) and carries the unit's reward; show() of a loaded ad reports
// onAdShown, onImpression, onRewarded and onAdDismissed. Every event goes on the main thread to the listener set at
// that time; none after destroy().
package com.yandex.mobile.ads.rewarded;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;

public class RewardedAd {
    private String adUnitId;
    private RewardedAdEventListener listener;
    private Reward reward;
    private boolean destroyed;

    public RewardedAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setRewardedAdEventListener(RewardedAdEventListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest adRequest) {
        final String unit = adUnitId;
        post(() -> {
            if (unit == null || unit.isEmpty()) {
                if (listener != null) listener.onAdFailedToLoad(new AdRequestError(2));
            } else {
                reward = new Reward() {
                };
                if (listener != null) listener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return reward != null && !destroyed;
    }

    public void show() {
        if (!isLoaded()) return;
        final Reward earned = reward;
        reward = null;
        post(() -> {
            if (listener != null) listener.onAdShown();
        });
        post(() -> {
            if (listener != null) listener.onImpression(new ImpressionData() {
            });
        });
        post(() -> {
            if (listener != null) listener.onRewarded(earned);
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
