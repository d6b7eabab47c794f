package an.osintsev.bonrus;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows a variety's full-size picture from the web: the URL comes in "an.osintsev.bonrus.img".
 */
public class FullImg extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("an.osintsev.bonrus.img"));
    }
}
