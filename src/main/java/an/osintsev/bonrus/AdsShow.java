/*
 * Runs a screen with two ad slots, a rewarded video and an interstitial ("table"), and closes
 * itself once both have been completed. onCreate shows a one-time consent dialog and starts both
 * loaders. Each loader tries Google ad units by a stored tier (3 max, 2 mid, 1 min, else default),
 * steps down a tier on each failure, and falls back to a Yandex unit after tier 1 or lower fails.
 * The reklama_* fields track each slot's state, the click handlers show whichever ad is ready, and
 * each completion raises fulversion, which ChechFull checks.
 */
package an.osintsev.bonrus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener;
import com.yandex.mobile.ads.rewarded.Reward;
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener;

import java.util.Calendar;

public class AdsShow extends Activity {
    private SharedPreferences mSettings;
    /**
     * Video slot state: 0 means not loading (at start, or after a failed load or show, so a click
     * restarts loading), 1 loading, 2 ready to show, 3 completed.
     */
    int reklama_video = 0;
    /**
     * Interstitial slot state, with the same 0 to 3 meaning as reklama_video.
     */
    int reklama_table = 0;
    /**
     * Counts completed slots. A slot adds one when its ad is shown or rewarded, or when its Yandex
     * fallback fails with a code other than 3, and ChechFull closes the screen at 2.
     */
    int fulversion = 0;

    //Обьявляем обьекты класса
    private InterstitialAd interstitial;

    /**
     * Loaded Google rewarded ad. Null means none is held, which loadRewardedVideoAd requires
     * before it sends a new request.
     */
    private RewardedAd mAd;
    /**
     * Yandex fallback objects, created only after the Google chain for their slot fails, and
     * released in onDestroy.
     */
    private com.yandex.mobile.ads.rewarded.RewardedAd mVideoYandex;
    private com.yandex.mobile.ads.interstitial.InterstitialAd mInterstitialAd;
    ImageView imagevideo;
    ImageView imagetable;
    /**
     * Indicator images that switch to kryg_on when their slot is completed.
     */
    ImageView krygvideo;
    ImageView krygtable;

    //При создании активити
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.showads);

        mSettings = getSharedPreferences(getResources().getString(R.string.APP_PREFERENCES),MODE_PRIVATE);
        imagevideo = findViewById(R.id.video);
        imagetable = findViewById(R.id.table);
        krygvideo = findViewById(R.id.video_kryg);
        krygtable = findViewById(R.id.table_kryg);


        // Both slots start with their loading images, and the video indicator is explicitly set to
        // off.
        krygvideo.setImageResource(R.drawable.kryg_off);
        imagevideo.setImageResource(R.drawable.video_load);
        imagetable.setImageResource(R.drawable.table_load);

        // Stored tiers default to 2, so the first launch starts at the mid ad units. Each load
        // result rewrites these values for the next launch.
        int admob_counter_table = mSettings.getInt(getString(R.string.APP_PREFERENCES_admob_table),2);
        int admob_counter_video = mSettings.getInt(getString(R.string.APP_PREFERENCES_admob_video),2);

        // The consent dialog appears until one of its buttons is pressed. Both buttons mark it as
        // shown and store the choice under APP_Consent_Request, so closing it with Back saves
        // nothing and it returns next time.
        if (!mSettings.getBoolean(getResources().getString(R.string.APP_SHOW_APPLY_ADS),false)){
            TextView myMsg = new TextView(this);
            myMsg.setText(getResources().getString(R.string.title_apply_ads));
            myMsg.setPadding(20,10,20,10);
            myMsg.setTypeface(null, Typeface.BOLD);
            myMsg.setTextColor(getResources().getColor(R.color.Black));
            new AlertDialog.Builder(this, R.style.MyAlertDialog)
                    .setCustomTitle(myMsg) // Заголовок диалога
                    .setMessage(getResources().getString(R.string.body_apply_ads)) // Текст диалога

                    .setNegativeButton(getResources().getString(R.string.b_noapply), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferences.Editor t = mSettings.edit();
                            t.putBoolean(getResources().getString(R.string.APP_SHOW_APPLY_ADS), true);
                            t.putBoolean(getResources().getString(R.string.APP_Consent_Request), false);
                            // commit writes synchronously, so the choice is stored before onClick
                            // returns.
                            t.commit();
                        }
                    })

                    .setNeutralButton(getResources().getString(R.string.b_apply), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferences.Editor t = mSettings.edit();
                            t.putBoolean(getResources().getString(R.string.APP_SHOW_APPLY_ADS), true);
                            t.putBoolean(getResources().getString(R.string.APP_Consent_Request), true);
                            t.commit();
                        }
                    })
                    .create()
                    .show();
        }
        // Both loads start right away, without waiting for an answer from the dialog.
        loadRewardedVideoAd(admob_counter_video);
        loadAd(admob_counter_table);

    }

    //Проверка и загрузка AdMob Table
    public void loadAd(final int adviewcount) {
        final int idx_ad = adviewcount;
        // Skips the request while an interstitial is already held. The failure path nulls the
        // field first, so the step-down retry below does run.
        if (interstitial == null) {
            reklama_table = 1;
            AdRequest adRequest1 = new AdRequest.Builder().build();
            String idblockads;
            // The tier selects the ad unit: 3 max, 2 mid, 1 min. 0 or any other value uses the
            // default unit, as the retry loadAd(0) in ClickTable does.
            if (idx_ad==3) idblockads=getResources().getString(R.string.admob_table_max);
                else  if(idx_ad==2) idblockads=getResources().getString(R.string.admob_table_mid);
                else  if(idx_ad==1) idblockads=getResources().getString(R.string.admob_table_min);
                else idblockads=getResources().getString(R.string.admob_table);
            // Load an ad.
            InterstitialAd.load(this, idblockads, adRequest1, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    // The interstitialAd reference will be null until
                    // an ad is loaded.
                    interstitial = interstitialAd;
                    reklama_table = 2;
                    imagetable.setImageResource(R.drawable.table_ready);

                    // On success the stored tier rises by one, capped at 3. A load at tier 2
                    // stores 3, a load at 3 stores 3 again, and a load at 0 stores 1.
                    int ads = idx_ad;
                    if (ads<3){
                        ads = ads +1;
                    }
                    SharedPreferences.Editor t = mSettings.edit();
                    t.putInt(getString(R.string.APP_PREFERENCES_admob_table),ads);
                    t.commit();
                }
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    // Handle the error
                    interstitial = null;
                    int ads = idx_ad;
                    // On failure the tier steps down and the load is retried, and once tier 1 or
                    // lower fails the Yandex fallback is used. Starting at 3 the order is max,
                    // mid, min, then Yandex; starting at 0 it goes straight to Yandex.
                    if (ads<=1){
                        loadYandexAd();
                    } else {
                        ads = ads - 1;
                        loadAd(ads);
                    }
                }
            });
        }
    }

    //Проверка и загрузка Yandex table
    public void loadYandexAd() {
        // Each fallback creates a new Yandex interstitial, which replaces any earlier one in
        // mInterstitialAd.
        mInterstitialAd = new com.yandex.mobile.ads.interstitial.InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.yandex_inter_day));
        mInterstitialAd.loadAd(new com.yandex.mobile.ads.common.AdRequest.Builder()
                .build());
        mInterstitialAd.setInterstitialAdEventListener(new InterstitialAdEventListener() {
            @Override
            public void onAdLoaded() {
                reklama_table = 2;
                imagetable.setImageResource(R.drawable.table_ready);
                // A Yandex success stores tier 1, so the next launch retries Google from the min
                // unit.
                int ads=1;
                SharedPreferences.Editor t = mSettings.edit();
                t.putInt(getString(R.string.APP_PREFERENCES_admob_table),ads);
                t.commit();
            }

            @Override
            public void onAdFailedToLoad(@NonNull AdRequestError adRequestError) {
                // Error code 3 leaves the slot at state 0 with the off image, so a click on the
                // table restarts the whole chain from tier 0. Any other code counts the slot as
                // completed.
                if (adRequestError.getCode()==3) {
                    reklama_table = 0;
                    switch (adRequestError.getCode()) {
                        case 2: imagetable.setImageResource(R.drawable.table_error); break;
                        case 3: imagetable.setImageResource(R.drawable.table_off); break;
                        default: imagetable.setImageResource(R.drawable.table_error); break;
                    }

                } else {
                    mInterstitialAd = null;
                    interstitial = null;
                    reklama_table = 3;
                    imagetable.setImageResource(R.drawable.table_off);
                    krygtable.setImageResource(R.drawable.kryg_on);
                    fulversion = fulversion + 1;
                    ChechFull();
                    // After such a failure the stored tier is reset to 2.
                    int ads=2;
                    SharedPreferences.Editor t = mSettings.edit();
                    t.putInt(getString(R.string.APP_PREFERENCES_admob_table),ads);
                    t.commit();
                }
            }

            @Override
            public void onReturnedToApplication() {
            }

            @Override
            public void onImpression(@Nullable ImpressionData impressionData) {

            }

            @Override
            public void onLeftApplication() {
            }

            // A Yandex interstitial counts as completed as soon as it is shown.
            @Override
            public void onAdShown() {
                mInterstitialAd = null;
                interstitial = null;
                reklama_table = 3;
                imagetable.setImageResource(R.drawable.table_off);
                krygtable.setImageResource(R.drawable.kryg_on);
                fulversion = fulversion + 1;
                ChechFull();

            }

            @Override
            public void onAdDismissed() {
            }

            @Override
            public void onAdClicked() {
            }
        });
    }

    //Проверка и загрузка AdMob Video
    private void loadRewardedVideoAd(final int counter) {
        // Runs the same tier chain as loadAd, but with rewarded video units, and only while no
        // Google rewarded ad is held.
        if (mAd == null) {
            reklama_video = 1;
            String idblockads;
            int adviewcount=counter;
            if (adviewcount==3) idblockads=getResources().getString(R.string.admob_video_max);
                else  if(adviewcount==2) idblockads=getResources().getString(R.string.admob_video_mid);
                else  if(adviewcount==1) idblockads=getResources().getString(R.string.admob_video_min);
                else idblockads=getResources().getString(R.string.admob_video);
            RewardedAd.load(this, idblockads,
                    new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            mAd = null;
                            int ads = counter;
                            // Steps down a tier on each failure and falls back to the Yandex
                            // rewarded ad once tier 1 or lower fails.
                            if (ads<=1){
                                loadYandexVideo();
                            } else {
                                ads = ads - 1;
                                loadRewardedVideoAd(ads);

                            }
                        }

                        @Override
                        public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                            mAd = rewardedAd;
                            reklama_video = 2;
                            imagevideo.setImageResource(R.drawable.video_ready);
                            // Success raises the stored video tier by one, up to 3; for example 1
                            // becomes 2.
                            int ads = counter;
                            if (ads<3){
                                ads = ads +1;
                            }
                            SharedPreferences.Editor t = mSettings.edit();
                            t.putInt(getString(R.string.APP_PREFERENCES_admob_video),ads);
                            t.commit();
                        }
                    });
        }
    }

    //Проверка и загрузка Yandex Video
    public void loadYandexVideo() {
        mVideoYandex = new com.yandex.mobile.ads.rewarded.RewardedAd(this);
        mVideoYandex.setAdUnitId(getString(R.string.yandex_video_day));
        mVideoYandex.loadAd(new com.yandex.mobile.ads.common.AdRequest.Builder().build());
        mVideoYandex.setRewardedAdEventListener(new RewardedAdEventListener() {
            @Override
            public void onAdLoaded() {
                reklama_video = 2;
                imagevideo.setImageResource(R.drawable.video_ready);
                // Unlike the interstitial fallback, a Yandex video success stores tier 2.
                int ads=2;
                SharedPreferences.Editor t = mSettings.edit();
                t.putInt(getString(R.string.APP_PREFERENCES_admob_video),ads);
                t.commit();
            }

            @Override
            public void onAdFailedToLoad(@NonNull AdRequestError adRequestError) {
                // Code 3 leaves the video slot at state 0, so a later click retries. Other codes
                // count the slot as completed and reset the stored tier to 2.
                if (adRequestError.getCode()==3) {
                    reklama_video = 0;
                    switch (adRequestError.getCode()) {
                        case 2: imagevideo.setImageResource(R.drawable.video_error); break;
                        case 3: imagevideo.setImageResource(R.drawable.video_off); break;
                        default: imagevideo.setImageResource(R.drawable.video_error); break;
                    }
                } else {
                    reklama_video = 3;
                    imagevideo.setImageResource(R.drawable.video_off);
                    krygvideo.setImageResource(R.drawable.kryg_on);
                    fulversion = fulversion + 1;
                    ChechFull();
                    int ads=2;
                    SharedPreferences.Editor t = mSettings.edit();
                    t.putInt(getString(R.string.APP_PREFERENCES_admob_video),ads);
                    t.commit();
                }
            }

            @Override
            public void onReturnedToApplication() {
            }

            @Override
            public void onImpression(@Nullable ImpressionData impressionData) {

            }

            @Override
            public void onLeftApplication() {
            }

            // The Yandex video counts only when the reward is granted, not when it is shown.
            @Override
            public void onRewarded(@NonNull Reward reward) {
                // Called when the user can be rewarded.
                reklama_video = 3;
                imagevideo.setImageResource(R.drawable.video_off);
                krygvideo.setImageResource(R.drawable.kryg_on);
                fulversion = fulversion + 1;
                ChechFull();
            }

            @Override
            public void onAdShown() {
            }

            @Override
            public void onAdDismissed() {
            }

            @Override
            public void onAdClicked() {
            }
        });
    }

    /**
     * Shows the ready video, preferring the Google ad over a loaded Yandex one. The slot is
     * completed only in the reward callback, so closing the video early leaves fulversion
     * unchanged.
     */
    public void ClickVideo(View v) {
        // Clicks while the slot is loading or already completed do nothing in this branch.
        if (reklama_video == 2){
        if (mAd != null) {
            // The callback is attached before show so that it receives the show, failure and
            // dismiss events.
            mAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when ad is shown.
                    // Make sure to set your reference to null so you don't
                    // show it a second time.
                    mAd = null;
                }
                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    // Called when ad fails to show.
                    // Don't forget to set the ad reference to null so you
                    // don't show the ad a second time.
                    reklama_video = 0;
                    mAd = null;
                    switch (adError.getCode()) {
                        case 2: imagevideo.setImageResource(R.drawable.video_error); break;
                        case 3: imagevideo.setImageResource(R.drawable.video_off); break;
                        default: imagevideo.setImageResource(R.drawable.video_error); break;
                    }

                }
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when ad is dismissed.
                    // Set the ad reference to null so you don't show the ad a second time.
                    mAd = null;
                    imagevideo.setImageResource(R.drawable.video_off);
                }
            });
            Activity activityContext = this;
            mAd.show(activityContext, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    // Handle the reward.
                    reklama_video = 3;
                    imagevideo.setImageResource(R.drawable.video_off);
                    krygvideo.setImageResource(R.drawable.kryg_on);
                    fulversion = fulversion + 1;
                    ChechFull();
                }
            });
        }  else if ((mVideoYandex != null) && mVideoYandex.isLoaded())
           mVideoYandex.show();
        }
        // State 0, left by a failed load or show, makes the click restart loading from tier 0 and
        // show the loading image.
        if (reklama_video == 0){
            imagevideo.setImageResource(R.drawable.video_load);
            loadRewardedVideoAd(0);
        }
    }
    /**
     * Shows the ready interstitial in the same way, except that this slot is completed as soon as
     * the Google ad is shown.
     */
    public void ClickTable(View v) {
        if (reklama_table == 2) {
            if (interstitial != null) {
                interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        interstitial = null;
                        // A failed show drops the ad and sets state 0, so the next click reloads.
                        reklama_table = 0;
                        imagetable.setImageResource(R.drawable.table_off);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when ad is shown.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        interstitial = null;
                        reklama_table = 3;
                        imagetable.setImageResource(R.drawable.table_off);
                        krygtable.setImageResource(R.drawable.kryg_on);
                        fulversion = fulversion + 1;
                        ChechFull();
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Be sure to set your reference to null so you don't
                        // show it a second time.
                        interstitial = null;
                        imagetable.setImageResource(R.drawable.table_off);
                    }
                });
                interstitial.show(this);
            } else if ((mInterstitialAd != null) && mInterstitialAd.isLoaded())
                mInterstitialAd.show();
        }
        // The reload on state 0 tries the default unit first. If that fails it goes straight to
        // Yandex, because tier 0 is already at or below 1.
        if (reklama_table == 0){
            loadAd(0);
            imagetable.setImageResource(R.drawable.table_load);
        }
    }

    /**
     * Closes the screen once both slots are counted. Before finishing it shows a long toast and
     * saves the current week of year under the ADSMONTH key and the day of month under the ADSDAY
     * key.
     */
    public void ChechFull(){
        // With a count of 1 nothing happens, and the screen stays open for the other slot.
        if (fulversion >= 2) {

            Toast toast = Toast.makeText(this, getResources().getString(R.string.msg_razdelshow), Toast.LENGTH_LONG);
            toast.show();
            Calendar c = Calendar.getInstance();
            Integer mDAY = c.get(Calendar.WEEK_OF_YEAR);
            Integer mMONTH = c.get(Calendar.DATE);

            SharedPreferences.Editor t = mSettings.edit();
            t.putInt(getString(R.string.APP_PREFERENCES_ADSMONTH),mDAY);
            t.putInt(getString(R.string.APP_PREFERENCES_ADSDAY), mMONTH);
            t.commit();
            finish();
        }
    }

    @Override
    protected void onDestroy() {

        // Releases the Yandex ads, clearing the rewarded listener before the rewarded ad is
        // destroyed.
        if (mVideoYandex != null) {
            mVideoYandex.setRewardedAdEventListener(null);
            mVideoYandex.destroy();
        }
        if (mInterstitialAd != null)
            mInterstitialAd.destroy();

        super.onDestroy();
    }
}
