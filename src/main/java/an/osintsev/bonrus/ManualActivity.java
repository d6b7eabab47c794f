package an.osintsev.bonrus;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * The user manual (drawer item "manual"): the asset page manual/manual.html in a WebView, shown
 * like the articles of BookActivity.
 */
public class ManualActivity extends Activity {
    private WebView picView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manual);
        setTitle("Руководство");
        picView = (WebView) findViewById(R.id.manualview);
        picView.setBackgroundColor(Color.TRANSPARENT);
        picView.getSettings().setDefaultTextEncodingName("utf-8");
        picView.getSettings().setBuiltInZoomControls(true);
        picView.loadUrl("file:///android_asset/manual/manual.html");
    }
}
