// Stand-in for Firebase Auth (com.google.firebase.auth.AuthResult): the result of a sign-in (the app reads the user
// from FirebaseAuth.getCurrentUser instead).
package com.google.firebase.auth;

public interface AuthResult {
}
