package an.osintsev.bonrus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseTestReset;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Scanner;

import static an.osintsev.bonrus.HomeDriver.*;

/**
 * Helpers of the online-collection tests. They need the Parse server stand-in running
 * (stubs/parse-server/start.sh); the app reaches it through its own decoded settings.
 */
final class Online {
    /** stubs/parse-server/config.js: the stand-in's app id and master key (local only). */
    static final String APP_ID = "bonrus-standin", MASTER_KEY = "bonrus-standin-master";
    /** Makes this run's users and names new on a server that keeps earlier runs' records. */
    static final String NONCE = Long.toString(System.nanoTime(), 36);

    /** Parse set up by SplashActivity, as at the app's start. */
    static Context start() {
        ParseTestReset.reset();
        Robolectric.buildActivity(SplashActivity.class).setup();
        idle();
        return RuntimeEnvironment.getApplication();
    }

    /** A user signed in as GoogleSignInActivity does it: the sign-in stand-in, Firebase Auth, SetUser. */
    static FirebaseUser signIn(Context c, String who, String name) throws Exception {
        String email = who + NONCE + "@example.com";
        name += " " + NONCE;
        Intent picked = new Intent().putExtra(SignInHubActivity.EXTRA_EMAIL, email)
                .putExtra(SignInHubActivity.EXTRA_DISPLAY_NAME, name)
                .putExtra(SignInHubActivity.EXTRA_SERVER_CLIENT_ID, c.getString(R.string.default_web_client_id));
        GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(picked).getResult();
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(account.getIdToken(), null));
        idle();
        FirebaseUser u = FirebaseAuth.getInstance().getCurrentUser();
        call(c, R.string.SetUser, map("UID", u.getUid(), "name", name, "email", email, "foto", "", "country", "", "contact", 0));
        return u;
    }

    /** The catalogue in the app's databases folder, with "sync changes" on. */
    static SQLiteDatabase catalogue(Context c) throws Exception {
        prefs(c).edit().putInt(c.getString(R.string.APP_PREFERENCES_BASE_PATH), 0).commit();
        PreferenceManager.getDefaultSharedPreferences(c).edit()
                .putBoolean(c.getString(R.string.APP_PREFERENCES_COMMIT_CHANGE), true).commit();
        new ExternalDbOpenHelper(c, c.getString(R.string.DB_NAME)).updateDataBase();
        return db(c);
    }

    /** The key param's value, decoded as the app decodes it. */
    static String key(Context c) {
        return DeCode.decode(c.getString(R.string.GarryKey), DeCode.GetKey(c.getString(R.string.TrueKey),
                c.getString(R.string.default_web_client_id).substring(4, 14)));
    }

    /** A cloud function called as the app calls it; waits for the answer. */
    static Object call(Context c, int name, HashMap<String, Object> params) throws Exception {
        params.put(c.getString(R.string.MyKey), key(c));
        final Object[] res = new Object[2];
        ParseCloud.callFunctionInBackground(c.getString(name), params, new FunctionCallback<Object>() {
            public void done(Object o, ParseException e) {
                res[0] = o;
                res[1] = e == null ? "ok" : e;
            }
        });
        waitFor(c.getString(name), () -> res[1] != null);
        if (res[1] instanceof Exception) throw (Exception) res[1];
        return res[0];
    }

    /** Records of a class on the stand-in server, read with its master key. */
    static JSONArray find(String cls, JSONObject where) throws Exception {
        HttpURLConnection h = (HttpURLConnection) new URL("http://127.0.0.1:1337/parse/classes/" + cls
                + "?where=" + URLEncoder.encode(where.toString(), "UTF-8")).openConnection();
        h.setRequestProperty("X-Parse-Application-Id", APP_ID);
        h.setRequestProperty("X-Parse-Master-Key", MASTER_KEY);
        try (InputStream in = h.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.next()).getJSONArray("results");
        }
    }

    /** FullMonetActivity for a banknote, as MonetActivity starts it. */
    static FullMonetActivity full(int id) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FullMonetActivity.class)
                .putExtra("an.osintsev.bonrus.id_monet", id).putExtra("an.osintsev.bonrus.id_general", 1);
        return Robolectric.buildActivity(FullMonetActivity.class, i).setup().get();
    }

    /** The count a FullMonetActivity button shows, e.g. 3 for "Ищут(3)", once the cloud answered. */
    static int count(Activity a, int button) throws Exception {
        final Button b = a.findViewById(button);
        waitFor("the count on " + b.getText(), () -> b.getText().toString().contains("("));
        String t = b.getText().toString();
        return Integer.parseInt(t.substring(t.lastIndexOf('(') + 1, t.length() - 1));
    }

    /** All text shown in a view tree, one line per TextView. */
    static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(text(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    static HashMap<String, Object> map(Object... kv) {
        HashMap<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
