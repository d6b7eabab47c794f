// Stand-in for Firebase Auth (com.google.firebase.auth.FirebaseAuthException): a refused sign-in.
package com.google.firebase.auth;

public class FirebaseAuthException extends Exception {
    public FirebaseAuthException(String detailMessage) {
        super(detailMessage);
    }
}
