// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin.GoogleSignInAccount): the signed-in account.
// The stand-in's accounts have no profile photo, so getPhotoUrl() is null.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.content.SharedPreferences;
import android.net.Uri;

public class GoogleSignInAccount {
    private final String id;
    private final String email;
    private final String displayName;
    private final String idToken;

    GoogleSignInAccount(String id, String email, String displayName, String idToken) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    /** The ID token when requestIdToken was asked for, else null. */
    public String getIdToken() {
        return idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return null;
    }

    public Account getAccount() {
        return email == null ? null : new Account(email, "com.google");
    }

    void save(SharedPreferences prefs) {
        prefs.edit().putString("id", id).putString("email", email).putString("displayName", displayName)
                .putString("idToken", idToken).commit();
    }

    static GoogleSignInAccount load(SharedPreferences prefs) {
        String id = prefs.getString("id", null);
        if (id == null) return null;
        return new GoogleSignInAccount(id, prefs.getString("email", null), prefs.getString("displayName", null),
                prefs.getString("idToken", null));
    }
}
