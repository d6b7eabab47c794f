// Stand-in for Google Mobile Ads (com.google.android.gms.ads.rewarded.RewardedAd): the load succeeds for any ad unit
// id that is set; show() reports shown, the reward to the OnUserEarnedRewardListener, then dismissed, on the main
// thread. An ad shows once; a second show() reports a failure to show.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    private FullScreenContentCallback callback;
    private boolean shown;

    private RewardedAd() {
    }

    public static void load(Context context, final String adUnitId, AdRequest adRequest,
                            final RewardedAdLoadCallback loadCallback) {
        post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                loadCallback.onAdFailedToLoad(new LoadAdError(1)); // invalid request
            } else {
                loadCallback.onAdLoaded(new RewardedAd());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, final OnUserEarnedRewardListener rewardListener) {
        if (shown || activity == null) {
            // 1: already shown; 3: no activity to show in
            final AdError error = new AdError(shown ? 1 : 3);
            post(() -> {
                if (callback != null) callback.onAdFailedToShowFullScreenContent(error);
            });
            return;
        }
        shown = true;
        post(() -> {
            if (callback != null) callback.onAdShowedFullScreenContent();
        });
        post(() -> {
            if (rewardListener != null) rewardListener.onUserEarnedReward(new RewardItem() {
            });
        });
        post(() -> {
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
