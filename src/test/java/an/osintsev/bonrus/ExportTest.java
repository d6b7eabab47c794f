/*
 * Checks that exporting a banknote list to Excel writes the listed rows into the document the user
 * picks. Each test opens a list, taps its Excel menu item and checks the create-document request
 * that follows with picker(). It then hands a Uri back through exportTo() and reads the written
 * file with jxl. The search test answers with a content Uri served by the Docs provider, which
 * writes into a temporary file. The sub-section test answers with a plain file Uri and needs no
 * provider.
 */
package an.osintsev.bonrus;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: a list's Excel menu → the document picker → FileUtil → jxl → the picked document. */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {
    /**
     * JUnit gives each test a new folder and deletes it afterwards, so one test's documents never
     * reach the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A document provider as a picker hands over: it tells the display name and opens the file. */
    public static class Docs extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; the test sets both
         * fields before the export result is handed back, and query and openFile read them only
         * when the app calls in.
         */
        static File file;
        static String name;

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // The app asks only for the display name, so one column and one row carrying the
            // test-set name are enough.
            MatrixCursor c = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            c.addRow(new Object[]{name});
            return c;
        }

        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // parseMode turns the app's mode string, such as "w", into open flags, so the app's
            // output lands directly in the temporary file.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        public String getType(Uri uri) {
            return "application/x-excel";
        }

        public Uri insert(Uri uri, ContentValues v) {
            return null;
        }

        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /** The picker request the menu sends, named "<d>_<m>_<yyyy>.xls". */
    static Intent picker(Activity a) {
        // This takes the queued start off the activity's list, so a second call would see the next
        // start or none.
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, r.intent.getAction());
        // The result is later delivered with this same intent, so the request code must be the one
        // the menu used.
        assertEquals(11023, r.requestCode);
        Calendar c = Calendar.getInstance();
        // Calendar months count from zero, so the fifth day of month index 2 must give the title
        // "5_3_" followed by the year and ".xls".
        assertEquals(c.get(Calendar.DAY_OF_MONTH) + "_" + (c.get(Calendar.MONTH) + 1) + "_" + c.get(Calendar.YEAR) + ".xls",
                r.intent.getStringExtra(Intent.EXTRA_TITLE));
        return r.intent;
    }

    /** Hands the picked Uri back and reads the document with jxl: the header, then one row per listed banknote. */
    static void exportTo(Activity a, Intent pick, Uri uri, File doc, List<String> listed) throws Exception {
        // RESULT_OK with the picked Uri as data is what sets off the write; any other code would
        // leave the document empty.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // Running the main looper lets the write finish and its toast be posted before the toast
        // is read.
        HomeDriver.idle();
        assertEquals(a.getString(R.string.msg_excelsave), ShadowToast.getTextOfLatestToast());
        Workbook wb = Workbook.getWorkbook(doc);
        Sheet s = wb.getSheet("Page1");
        List<String> head = new ArrayList<>();
        // Row 0 holds seven header cells, columns 0 to 6.
        for (int c = 0; c < 7; c++) head.add(s.getCell(c, 0).getContents());
        assertEquals(Arrays.asList("Название", "Особенность", "Год", "Состояние", "Кол-во", "Цена", "Комментарий"), head);
        List<String> rows = new ArrayList<>();
        // Each row is rebuilt from column 0, then column 2, then column 1, so its text lines up
        // with what SearchTest.rows returns; the order of the rows must match as well.
        for (int r = 1; r < s.getRows(); r++)
            rows.add(s.getCell(0, r).getContents() + " " + s.getCell(2, r).getContents() + " " + s.getCell(1, r).getContents());
        assertEquals(listed, rows);
        wb.close();
    }

    @Test
    public void searchListGoesToThePickedDocument() throws Exception {
        // A search for "1843" is expected to list six banknotes.
        SearchActivity a = SearchTest.search(HomeDriver.start(), 0, 0, "1843", "");
        List<String> listed = SearchTest.rows(a);
        assertEquals(6, listed.size());
        shadowOf(a).clickMenuItem(R.id.menucsv);
        Intent pick = picker(a);
        // The provider answers the display-name query with the title the menu suggested.
        Docs.name = pick.getStringExtra(Intent.EXTRA_TITLE);
        Docs.file = tmp.newFile("document");
        // The authority must match the one in the Uri below, or the app's open of that Uri finds
        // no provider.
        Robolectric.setupContentProvider(Docs.class, "an.osintsev.bonrus.test.docs");
        exportTo(a, pick, Uri.parse("content://an.osintsev.bonrus.test.docs/document/7"), Docs.file, listed);
        // The export also leaves a file under that display name in the cache directory.
        assertEquals(true, new File(a.getCacheDir(), Docs.name).exists());
    }

    @Test
    public void subSectionListGoesToAFileUri() throws Exception {
        // Opens sub-section 2 of section 0; the list must show as many rows as the catalogue query
        // for that sub-section returns.
        MonetActivity m = BrowseTest.list(HomeDriver.start(), 0, 2);
        List<String> listed = SearchTest.rows(m);
        assertEquals(SearchTest.catalogue(m, "where monets.id_subgeneral=2").size(), listed.size());
        shadowOf(m).clickMenuItem(R.id.mexcel);
        // A file Uri needs no provider; jxl then reads the same file the app wrote.
        File doc = new File(tmp.getRoot(), "export.xls");
        exportTo(m, picker(m), Uri.fromFile(doc), doc, listed);
    }
}
