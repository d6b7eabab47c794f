package an.osintsev.bonrus;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupManager;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.Context;

/**
 * Backup agent of the app (android:backupAgent in the manifest): it backs up the app's settings,
 * the named preferences file R.string.APP_PREFERENCES and the default preferences
 * "<package>_preferences". MainActivity calls requestBackup when it is left by Back.
 */
public class MyBackupAgent extends BackupAgentHelper {
    static final String PREFS_BACKUP_KEY = "prefs";

    @Override
    public void onCreate() {
        SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this,
                getString(R.string.APP_PREFERENCES), getPackageName() + "_preferences");
        addHelper(PREFS_BACKUP_KEY, helper);
    }

    /**
     * Tells the backup manager that the data changed, so a backup is scheduled.
     */
    static void requestBackup(Context context) {
        BackupManager bm = new BackupManager(context);
        bm.dataChanged();
    }
}
