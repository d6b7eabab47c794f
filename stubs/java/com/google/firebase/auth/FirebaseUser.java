// Stand-in for Firebase Auth (com.google.firebase.auth.FirebaseUser): the signed-in local user and, as its provider
// data, the Google identity it was made from.
package com.google.firebase.auth;

import android.net.Uri;

import java.util.Collections;
import java.util.List;

public class FirebaseUser implements UserInfo {
    private final String uid;
    private final String email;
    private final String displayName;
    private final String photoUrl;
    private final UserInfo google;

    FirebaseUser(String uid, String email, String displayName, String photoUrl, String googleId) {
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
        this.google = new Info(googleId, email, displayName, photoUrl);
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public String getProviderId() {
        return "firebase";
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public Uri getPhotoUrl() {
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }

    public List<? extends UserInfo> getProviderData() {
        return Collections.singletonList(google);
    }

    private static final class Info implements UserInfo {
        private final String uid;
        private final String email;
        private final String displayName;
        private final String photoUrl;

        Info(String uid, String email, String displayName, String photoUrl) {
            this.uid = uid;
            this.email = email;
            this.displayName = displayName;
            this.photoUrl = photoUrl;
        }

        @Override
        public String getUid() {
            return uid;
        }

        @Override
        public String getProviderId() {
            return GoogleAuthProvider.PROVIDER_ID;
        }

        @Override
        public String getDisplayName() {
            return displayName;
        }

        @Override
        public String getEmail() {
            return email;
        }

        @Override
        public Uri getPhotoUrl() {
            return photoUrl == null ? null : Uri.parse(photoUrl);
        }
    }
}
