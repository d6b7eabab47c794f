/*
 * Shows a bundled HTML article, picked by an integer id from the intent, in a transparent WebView
 * with zoom controls. A banner ad is added only when the stored APP_PREFERENCES_TYPEMOZG flag is
 * false.
 */
package an.osintsev.bonrus;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class BookActivity extends Activity {
    private WebView picView;
    int article;
    private SharedPreferences mSettings;
    boolean mozg = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book);

        mSettings = getSharedPreferences(getResources().getString(R.string.APP_PREFERENCES),MODE_PRIVATE);
        mozg = mSettings.getBoolean(getResources().getString(R.string.APP_PREFERENCES_TYPEMOZG),false);

        //*** Подключаем рекламу ***
        if (!mozg) {
            // Any failure while setting up the banner is caught and ignored, so the article still
            // loads without an ad.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                try {
                    AdView adv = (AdView) findViewById(R.id.adViewWeb);
                    adv.setVisibility(View.VISIBLE);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    adv.loadAd(adRequest);
                } catch (Throwable t) {
                }
            }
        }
        // A missing extra gives -1, which produces the path page/-1/-1.html.
        article = getIntent().getIntExtra("an.osintsev.bonrus.article",-1);

        setTitle(getIntent().getStringExtra("an.osintsev.bonrus.name"));
        picView = (WebView) findViewById(R.id.picview);
        // A transparent colour lets the layout background show through the page.
        picView.setBackgroundColor(Color.TRANSPARENT);
        picView.getSettings().setDefaultTextEncodingName("utf-8");
        picView.getSettings().setBuiltInZoomControls(true);
        picView.getSettings().setUseWideViewPort(true);
        String url =  "file:///android_asset/page/" + Integer.toString(article) + "/" + Integer.toString(article) + ".html";
        picView.loadUrl(url);

    }
}
