// Stand-in for the Google Drive v3 API (com.google.api.services.drive.DriveScopes): the scope for files the app creates.
package com.google.api.services.drive;

public class DriveScopes {
    public static final String DRIVE_FILE = "https://www.googleapis.com/auth/drive.file";
}
