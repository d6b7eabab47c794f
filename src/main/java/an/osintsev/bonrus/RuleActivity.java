/*
 * Shows the rules page in a WebView, loading the address stored in a string resource. The activity
 * forwards its pause and resume calls to the WebView. The WebView is destroyed in onDestroy, and
 * finish detaches all views and clears the WebView cache.
 */
package an.osintsev.bonrus;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class RuleActivity extends Activity{
	private WebView picView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rule);
		setTitle(getResources().getString(R.string.rule));
		picView = findViewById(R.id.picview);
		picView.setBackgroundColor(Color.TRANSPARENT);//фон
		picView.getSettings().setDefaultTextEncodingName("utf-8");
		picView.getSettings().setBuiltInZoomControls(true);
		picView.getSettings().setUseWideViewPort(true);
		// Installing a plain WebViewClient makes link navigation load inside this WebView instead
		// of being handed to another app.
		picView.setWebViewClient(new WebViewClient());
		try {
			picView.loadUrl(getResources().getString(R.string.httprule));
		}
		catch (final Throwable e) {
			runOnUiThread(new Runnable() {
							  public void run() {
								  Toast.makeText(RuleActivity.this, 
												 "Error: " + e.toString(), Toast.LENGTH_LONG).show();
							  }
						  });
		}

		
		
	}
	@Override
	public void onPause() {
		super.onPause();
		//Останавливаем все активности в Webview 
		if( picView != null )
		{
			picView.onPause();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		if( picView != null )
		{	//Продолжаем все активности в Webview
			picView.onResume();
		}
	}
	@Override
	public void onDestroy() {
		if( picView != null )
		{
			// The WebView is destroyed before the activity's own teardown runs.
			picView.destroy();
		}
		super.onDestroy();
	}
	@Override
	public void finish()
	{
		// Assumes onCreate has already set picView. All views are removed from the window, then
		// clearCache(true) drops cached disk files as well as the memory cache.
		ViewGroup view = (ViewGroup) getWindow().getDecorView();
		view.removeAllViews();
		picView.clearCache( true );
		super.finish();
	}




}
