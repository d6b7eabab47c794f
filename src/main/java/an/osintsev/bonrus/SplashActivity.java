/*
 * Starts the app and hands off to MainActivity without showing a layout. It reads the stored ad
 * consent and passes it to the Yandex ads SDK. It then initializes that SDK and, once it reports
 * completion, the Google ads SDK. It also configures Parse, whose application id and server come
 * from DeCode.decode applied to resource strings and to values returned by native methods.
 * finish() removes the splash from the back stack.
 */
package an.osintsev.bonrus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.parse.Parse;
import com.yandex.mobile.ads.common.InitializationListener;
import com.yandex.mobile.ads.common.MobileAds;

public class SplashActivity extends Activity {

    /**
     * Implemented in the native bonrus library loaded in the static block; each method takes a
     * slice of the default_web_client_id string.
     */
    private native String stringFromJNI(String ik);
    private native String stringServerFromJNI(String ik);

    static {
        // Runs once when the class is loaded, before any native method can be called.
        System.loadLibrary("bonrus");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences mSettings = getSharedPreferences(getResources().getString(R.string.APP_PREFERENCES), Context.MODE_PRIVATE);
        boolean UserConsent = mSettings.getBoolean(getResources().getString(R.string.APP_Consent_Request),false);
        boolean LocationConsent = mSettings.getBoolean(getResources().getString(R.string.APP_Consent_Request),false);
        // Consent is set before initialize so the SDK starts with it.
        MobileAds.setUserConsent(UserConsent);
        MobileAds.setLocationConsent(LocationConsent);
        com.yandex.mobile.ads.common.MobileAds.initialize(SplashActivity.this, new InitializationListener() {
            @Override
            public void onInitializationCompleted() {
                // The Google SDK starts only after Yandex reports completion, and its own
                // completion callback does nothing.
                com.google.android.gms.ads.MobileAds.initialize(SplashActivity.this, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                    }
                });

            }
        });
        // Parse setup does not wait for either ad SDK; the slices are characters 0 to 7 and 3 to 9
        // of default_web_client_id, so that string must be at least 10 characters long.
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(DeCode.decode(getResources().getString(R.string.applicationid2),
                        stringFromJNI(getString(R.string.default_web_client_id).substring(0, 8))))
                .server(DeCode.decode(getResources().getString(R.string.server),
                        stringServerFromJNI(getString(R.string.default_web_client_id).substring(3, 10))))
                .enableLocalDataStore()
                .build()
        );
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        finish();
    }
}
