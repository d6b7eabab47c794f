// Stand-in for Yandex Mobile Ads (com.yandex.mobile.ads.banner.BannerAdView): a banner drawn as a plain light box
// that shows the word "Реклама" once loaded. loadAd succeeds when an ad unit id is set (otherwise it reports an
// invalid request, code 2); onAdLoaded, then onImpression once the banner is on screen, go on the main thread to
// the listener set at that time.
package com.yandex.mobile.ads.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;

public class BannerAdView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String adUnitId;
    private AdSize adSize = AdSize.BANNER_320x50;
    private BannerAdEventListener listener;
    private boolean loaded;

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    public void setBannerAdEventListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest adRequest) {
        final String unit = adUnitId;
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            if (unit == null || unit.isEmpty()) {
                if (listener != null) listener.onAdFailedToLoad(new AdRequestError(2));
                return;
            }
            loaded = true;
            invalidate();
            if (listener != null) listener.onAdLoaded();
            main.post(() -> {
                if (listener != null && isShown()) listener.onImpression(new ImpressionData() {
                });
            });
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (adSize.getWidth() * d), widthMeasureSpec),
                resolveSize((int) (adSize.getHeight() * d), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xEE, 0xEE, 0xEE));
        if (loaded) {
            paint.setColor(Color.DKGRAY);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(16 * getResources().getDisplayMetrics().density);
            canvas.drawText("Реклама", getWidth() / 2f, getHeight() / 2f - (paint.ascent() + paint.descent()) / 2f, paint);
        }
    }
}
