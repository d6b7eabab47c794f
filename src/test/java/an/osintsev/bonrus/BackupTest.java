/*
 * Robolectric tests for the backup screen reached from the settings. The screen is signed in by
 * answering its sign-in request. A save is then checked against the uploaded file, and restores
 * are fed through the document picker from the nested provider. The provider writes its static
 * text to a cache file on each open and reports the URI's last path segment as the display name,
 * so pick sets that text before the screen reads it. rows snapshots monets in _id order, and text
 * rebuilds a backup body from such a snapshot, so a round trip compares two snapshots. Saves and
 * restores end after the click returns, so the tests poll for the toast or dialog that marks each
 * end.
 */
package an.osintsev.bonrus;

import static an.osintsev.bonrus.HomeDriver.*;
import static an.osintsev.bonrus.DrawerFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.api.services.drive.Drive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Job 16: SaveDrive, opened from the settings; restore from a picked file, save to Drive. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    static final String AUTHORITY = "an.osintsev.bonrus.test.files";
    /** A row as a backup record holds it (copydataout: null comment is "", varieties a number). */
    static final String ROW = "value, quality, ifnull(coment,''), myprice, ifnull(cast(myhttp as integer),0)";

    /** The storage-access side of the picker: serves the picked file's text and DISPLAY_NAME. */
    public static class Files extends ContentProvider {
        /**
         * Static so the test can set it without holding the provider instance that
         * setupContentProvider creates; the next openFile writes whatever it holds last.
         */
        static String text;

        @Override public boolean onCreate() { return true; }
        /**
         * Projection, selection and sort are ignored: one row with only DISPLAY_NAME, the URI's
         * last segment, e.g. "bonrus.bup" for the URI pick returns.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            c.addRow(new Object[]{u.getLastPathSegment()});
            return c;
        }
        @Override public ParcelFileDescriptor openFile(Uri u, String mode) {
            try {
                // The cache file takes the URI's last segment as its name and is rewritten on each
                // open, so a second pick in one test serves the new text.
                File f = new File(getContext().getCacheDir(), u.getLastPathSegment());
                FileOutputStream out = new FileOutputStream(f);
                out.write(text.getBytes(StandardCharsets.UTF_8));
                out.close();
                return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (IOException e) {
                // Wrapped in an unchecked exception because this override declares no checked
                // exception.
                throw new IllegalStateException(e);
            }
        }
        /**
         * The restore only queries and opens, so the remaining operations answer null or 0.
         */
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Runs the given column expressions over every monets row in _id order and ends each field
     * with '|', e.g. "2|3|обмен|12.5|1|"; a NULL comes back as a null String and appends as
     * "null", which is why ROW wraps coment in ifnull.
     */
    static List<String> rows(Activity a, String cols) {
        SQLiteDatabase d = db(a);
        Cursor c = d.rawQuery("select " + cols + " from monets order by _id", null);
        List<String> r = new ArrayList<>();
        while (c.moveToNext()) {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < c.getColumnCount(); i++) b.append(c.getString(i)).append('|');
            r.add(b.toString());
        }
        c.close();
        d.close();
        return r;
    }

    /** Holdings on a few rows, as a user records them. */
    static void hold(Activity a) {
        // The three rows cover a non-empty, an empty and a NULL comment, and a myhttp of '1', ''
        // and untouched, so the ifnull and the integer cast in ROW both matter.
        exec(a, "UPDATE monets SET value=2, quality=3, coment='обмен', myprice='12.5', myhttp='1' WHERE _id=0");
        exec(a, "UPDATE monets SET value=1, quality=5, coment='', myprice='', myhttp='' WHERE _id=7");
        exec(a, "UPDATE monets SET value=4, quality=0, coment=NULL, myprice='300' WHERE _id=820");
    }

    /** From settings, SaveDrive asks to sign in; the chosen account enables its buttons. */
    static SaveDrive openSaveDrive() {
        MainActivity main = startMain();
        SettingActivity set = openSettings(main);
        tap(set, "Резервная копия");
        SaveDrive d = open(SaveDrive.class, shadowOf(set).getNextStartedActivity());
        // The sign-in must be started for result with request code 50001; its result carries the
        // request's extras plus an account email.
        Intent in = started(d, SignInHubActivity.class, 50001);
        assertFalse(d.findViewById(R.id.butLoadOld).isEnabled());
        shadowOf(d).receiveResult(in, Activity.RESULT_OK,
                new Intent().putExtras(in).putExtra(SignInHubActivity.EXTRA_EMAIL, "anna@example.com"));
        idle();
        assertTrue(d.findViewById(R.id.butSaveDrop).isEnabled());
        assertTrue(d.findViewById(R.id.butLoadDrop).isEnabled());
        assertTrue(d.findViewById(R.id.butLoadOld).isEnabled());
        return d;
    }

    /** Taps a restore button, confirms, and the picker gives back this file. */
    static void pick(final SaveDrive d, int button, String type, int request, String text) {
        // Must be set before the click, since openFile writes this text when the screen opens the
        // picked URI.
        Files.text = text;
        Robolectric.setupContentProvider(Files.class, AUTHORITY);
        assertTrue(d.findViewById(button).performClick());
        // Each restore button first asks for confirmation with the tLoadDrop message; only the
        // positive button leads to the picker.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(d.getString(R.string.tLoadDrop), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult pick = shadowOf(d).getNextStartedActivityForResult();
        assertEquals(request, pick.requestCode);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        assertEquals(type, pick.intent.getType());
        // Cleared so that waitFor in restore matches only the toast of this restore, not one from
        // an earlier step.
        ShadowToast.reset();
        // The URI's last segment, bonrus.bup, becomes both the reported display name and the cache
        // file name in Files.
        shadowOf(d).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://" + AUTHORITY + "/bonrus.bup")));
    }

    /** Picks the file and waits for the restore's end. */
    static void restore(final SaveDrive d, int button, String type, int request, String text) {
        pick(d, button, type, request, text);
        // The restore counts as finished only when the latest toast is msg_load.
        waitFor("the restore", () -> d.getString(R.string.msg_load).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The file text: fields joined by sep, "\r\n" after a record (a new-format record is one line). */
    static String text(List<String> rows, String sep) {
        StringBuilder b = new StringBuilder();
        // For a separator of "\r\n" the trailing '|' already ends the record, so nothing is added:
        // "2|3|обмен|12.5|" becomes four lines. Any other separator ends the record with that
        // separator and then "\r\n".
        for (String r : rows) b.append(r.replace("|", sep)).append(sep.equals("\r\n") ? "" : "\r\n");
        return b.toString();
    }

    /** The counts MonetActivity lists for sub-section 0. */
    static List<String> listed(Activity a) {
        // Opens the list of section 0, sub-section 0 through the BrowseTest helpers and collects
        // each row's nmonet text.
        MonetActivity m = BrowseTest.list(a, 0, 0);
        List<String> r = new ArrayList<>();
        for (int p = 0; p < BrowseTest.rows(m); p++) r.add(BrowseTest.text(BrowseTest.row(m, p), R.id.nmonet));
        return r;
    }

    /** Save goes to the Drive stand-in and ends in msg_save2; its stored file, picked back, restores every changed row. */
    @Test
    public void savedBackupRestoresEveryChangedRow() throws IOException {
        SaveDrive d = openSaveDrive();
        hold(d);
        List<String> saved = rows(d, ROW);
        // Deleted first so the assertion below reads the file written by this save rather than an
        // older one.
        File stored = new File(Drive.FOLDER, "bonrus.bup");
        stored.delete();
        assertTrue(d.findViewById(R.id.butLoadDrop).performClick());
        // The save is started from butLoadDrop; its end shows an appcompat AlertDialog whose
        // message must be msg_save2.
        waitFor("the upload's end", () -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        TextView msg = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(d.getString(R.string.msg_save2), msg.getText().toString());
        String text = new String(java.nio.file.Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8);
        // The uploaded body must equal the snapshot rebuilt with the app's delimeter string, one
        // record per catalogue row.
        assertEquals("one record per catalogue row", text(saved, d.getString(R.string.delimeter)), text);

        // the catalogue can't be read: the save fails and nothing is uploaded
        SQLiteDatabase base = db(d);
        // The handle is closed before renaming so the file can be moved aside; it is moved back
        // before the restore step below.
        File file = new File(base.getPath()), away = new File(file.getPath() + ".away");
        base.close();
        assertTrue(file.renameTo(away));
        stored.delete();
        ShadowToast.reset();
        assertTrue(d.findViewById(R.id.butLoadDrop).performClick());
        // The failed save ends in the msg_errordrive toast, and the deleted stored file must not
        // reappear.
        waitFor("the failed save", () -> d.getString(R.string.msg_errordrive).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(stored.exists());
        assertTrue(away.renameTo(file));

        // Clears every row so the restore has to write back each held value; assertNotEquals
        // checks that the clearing changed the snapshot.
        exec(d, "UPDATE monets SET value=0, quality=0, coment='', myprice='', myhttp=''");
        assertNotEquals(saved, rows(d, ROW));
        // butLoadOld opens the picker for type "bonrus/bup" with request 11022 and takes the
        // one-line-per-record format from the save.
        restore(d, R.id.butLoadOld, "bonrus/bup", 11022, text);
        assertEquals(saved, rows(d, ROW));
        // The restored counts 2 and 1 must also show in sub-section 0's list, not only in the
        // table.
        List<String> counts = listed(d);
        assertTrue(counts.toString(), counts.contains("2") && counts.contains("1"));
    }

    /** Four lines a record: count, quality, comment, own price; varieties stay as they are. */
    @Test
    public void oldFormatFileRestoresTheSameWay() {
        SaveDrive d = openSaveDrive();
        hold(d);
        // myhttp is left out because the four-line format carries no varieties.
        String cols = "value, quality, ifnull(coment,''), myprice";
        List<String> saved = rows(d, cols);
        exec(d, "UPDATE monets SET value=0, quality=0, coment='', myprice=''");
        // butSaveDrop opens the picker for type "bonrus/db" with request 10005; joining with
        // "\r\n" gives four lines per record.
        restore(d, R.id.butSaveDrop, "bonrus/db", 10005, text(saved, "\r\n"));
        assertEquals(saved, rows(d, cols));

        // a count that is not a number: the file is refused and nothing is written
        exec(d, "UPDATE monets SET value=0");
        // The first line "x" is a count that can't be parsed, followed by quality, empty comment
        // and price.
        pick(d, R.id.butSaveDrop, "bonrus/db", 10005, "x\r\n3\r\n\r\n12.5\r\n");
        waitFor("the refusal", () -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        TextView msg = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(msg.getText().toString(), msg.getText().toString().contains("NumberFormatException"));
        // The sum stays 0, so no row was written before the refusal.
        assertEquals("0", q(d, "select sum(value) from monets"));
        assertFalse(ShadowToast.showedToast(d.getString(R.string.msg_load)));
    }
}
