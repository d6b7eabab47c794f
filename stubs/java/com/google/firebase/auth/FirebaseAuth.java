// Stand-in for Firebase Auth (com.google.firebase.auth.FirebaseAuth) with no Firebase server: signing in with a Google
// credential reads the account from the credential's ID token and makes (or keeps) a local user whose uid is derived
// from the e-mail (28 hex digits of a SHA-256). The user is remembered in the stand-in's SharedPreferences until
// signOut. The real SDK gets the application context from its FirebaseInitProvider; the stand-in asks the process's
// ActivityThread, so nothing is declared in the manifest.
package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private final Context context;
    private final SharedPreferences prefs;

    private FirebaseAuth(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("com.google.firebase.auth.api.Store", Context.MODE_PRIVATE);
    }

    public static synchronized FirebaseAuth getInstance() {
        Context app;
        try {
            app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            app = null;
        }
        if (app == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        }
        if (instance == null || instance.context != app) instance = new FirebaseAuth(app);
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        String uid = prefs.getString("uid", null);
        if (uid == null) return null;
        return new FirebaseUser(uid, prefs.getString("email", null), prefs.getString("displayName", null));
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        JSONObject claims = null;
        if (credential != null && GoogleAuthProvider.PROVIDER_ID.equals(credential.provider) && credential.idToken != null) {
            String[] parts = credential.idToken.split("\\.");
            try {
                claims = new JSONObject(new String(Base64.decode(parts[1], Base64.URL_SAFE), StandardCharsets.UTF_8));
            } catch (Exception e) {
                claims = null;
            }
        }
        String email = claims == null ? null : claims.optString("email", null);
        if (email == null || claims.optString("sub", null) == null) {
            return Tasks.forException(new FirebaseAuthException("The supplied auth credential is malformed or has expired."));
        }
        prefs.edit().putString("uid", uid(email)).putString("email", email)
                .putString("displayName", claims.optString("name", null)).commit();
        return Tasks.forResult(new AuthResult() {
        });
    }

    public void signOut() {
        prefs.edit().clear().commit();
    }

    private static String uid(String email) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256")
                    .digest(("firebase:" + email.toLowerCase(Locale.ROOT)).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.substring(0, 28);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
