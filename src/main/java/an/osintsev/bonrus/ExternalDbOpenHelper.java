package an.osintsev.bonrus;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * The catalogue database file. The app ships it as the asset of the same name. Its version is
 * SQLite's user_version: when the shipped copy has a higher one than the installed file,
 * updateDataBase replaces the file and keeps the user's columns of each row by _id.
 */
public class ExternalDbOpenHelper {

    private final Context context;
    private final String name;
    private final File file;
    private SQLiteDatabase database;

    /** The file in the app's databases folder. */
    public ExternalDbOpenHelper(Context context, String name) {
        this.context = context;
        this.name = name;
        this.file = context.getDatabasePath(name);
    }

    /** The file in getExternalFilesDir(null). The int is not read. */
    public ExternalDbOpenHelper(Context context, String name, int external) {
        this.context = context;
        this.name = name;
        this.file = new File(context.getExternalFilesDir(null), name);
    }

    public SQLiteDatabase openDataBase() {
        database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        return database;
    }

    /**
     * Copies the shipped catalogue when the file is absent. When the installed one is older, the
     * new catalogue is built next to it with the user's value, quality, coment, myprice and myhttp,
     * then takes its place, and priceupdate=0 makes MainActivity offer the price update.
     */
    public void updateDataBase() throws IOException {
        File tmp = new File(file.getPath() + ".new");
        // a copy left by an interrupted run goes first, with its journal
        SQLiteDatabase.deleteDatabase(tmp);
        boolean upgrade = file.exists();
        if (upgrade) {
            SQLiteDatabase old = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            try {
                if (old.getVersion() >= assetVersion()) return;
                copyAsset(tmp);
                SQLiteDatabase db = SQLiteDatabase.openDatabase(tmp.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                Cursor c = old.rawQuery("select value,quality,coment,myprice,myhttp,_id from monets", null);
                db.beginTransaction();
                try {
                    while (c.moveToNext()) {
                        db.execSQL("update monets set value=?,quality=?,coment=?,myprice=?,myhttp=? WHERE _id=?",
                                new Object[]{c.getInt(0), c.getInt(1), c.getString(2), c.getString(3), c.getString(4), c.getInt(5)});
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    c.close();
                    db.close();
                }
            } finally {
                old.close();
            }
        } else copyAsset(tmp);
        if (!tmp.renameTo(file)) throw new IOException("Не удалось заменить " + file);
        SQLiteDatabase.deleteDatabase(tmp); // only its journal is left by now
        if (upgrade) {
            SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.APP_PREFERENCES), Context.MODE_PRIVATE).edit();
            editor.putInt(MyCode.APP_PREFERENCES_PRICEUPDATE, 0);
            editor.commit();
        }
    }

    public void close() {
        if (database != null && database.isOpen()) database.close();
        database = null;
    }

    /** user_version of the shipped file: bytes 60..63 of the SQLite header, big-endian. */
    private int assetVersion() throws IOException {
        byte[] head = new byte[64];
        DataInputStream in = new DataInputStream(context.getAssets().open(name));
        try {
            in.readFully(head);
        } finally {
            in.close();
        }
        return ByteBuffer.wrap(head).getInt(60);
    }

    private void copyAsset(File to) throws IOException {
        to.getParentFile().mkdirs();
        InputStream in = context.getAssets().open(name);
        OutputStream out = new FileOutputStream(to);
        try {
            FileUtil.copy(in, out);
        } finally {
            out.close();
        }
    }
}
