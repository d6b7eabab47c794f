// Stand-in for Firebase Auth (com.google.firebase.auth.UserInfo): a user's profile as one identity provider gives it.
package com.google.firebase.auth;

import android.net.Uri;

public interface UserInfo {
    Uri getPhotoUrl();
}
