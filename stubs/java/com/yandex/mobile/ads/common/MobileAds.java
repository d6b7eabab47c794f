// Stand-in for Yandex Mobile Ads (com.yandex.mobile.ads.common.MobileAds): consent flags (no ad here is personalised,
// so they change nothing) and SDK start-up, reported done on the main thread.
package com.yandex.mobile.ads.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MobileAds {
    private MobileAds() {
    }

    public static void setUserConsent(boolean consent) {
    }

    public static void setLocationConsent(boolean consent) {
    }

    public static void initialize(Context context, final InitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onInitializationCompleted();
        });
    }
}
