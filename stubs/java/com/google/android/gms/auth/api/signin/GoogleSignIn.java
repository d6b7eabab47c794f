// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin.GoogleSignIn): builds the signed-in account from
// the picker's result (internal.SignInHubActivity) with no Google server: the account id is derived from the e-mail,
// and the ID token, when asked for, is an unsigned JWT ("alg":"none") naming the account.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Locale;

public final class GoogleSignIn {
    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED. */
    private static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity.getApplicationContext(), options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(SignInHubActivity.EXTRA_EMAIL);
        if (email == null || email.trim().isEmpty()) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED, "Sign in cancelled")));
        }
        email = email.trim();
        String name = data.getStringExtra(SignInHubActivity.EXTRA_DISPLAY_NAME);
        if (name == null) name = email.indexOf('@') > 0 ? email.substring(0, email.indexOf('@')) : email;
        String id = new BigInteger(1, Arrays.copyOf(sha256("google:" + email.toLowerCase(Locale.ROOT)), 9)).toString();
        String serverClientId = data.getStringExtra(SignInHubActivity.EXTRA_SERVER_CLIENT_ID);
        String idToken = null;
        if (serverClientId != null) {
            try {
                long now = System.currentTimeMillis() / 1000;
                JSONObject claims = new JSONObject().put("iss", "https://accounts.google.com")
                        .put("aud", serverClientId).put("sub", id).put("email", email).put("email_verified", true)
                        .put("name", name).put("iat", now).put("exp", now + 3600);
                idToken = base64Url("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + base64Url(claims.toString()) + ".";
            } catch (JSONException e) {
                return Tasks.forException(e);
            }
        }
        return Tasks.forResult(new GoogleSignInAccount(email, idToken));
    }

    private static String base64Url(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    private static byte[] sha256(String s) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
