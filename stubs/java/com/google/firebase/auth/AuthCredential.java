// Stand-in for Firebase Auth (com.google.firebase.auth.AuthCredential): a credential of an identity provider.
package com.google.firebase.auth;

public class AuthCredential {
    final String provider;
    final String idToken;

    AuthCredential(String provider, String idToken) {
        this.provider = provider;
        this.idToken = idToken;
    }
}
