/*
 * Checks that tapping a banknote's count in MonetActivity while signed in sends a SetFond record,
 * and which price, have and want values that record carries. signedIn must run first in each test:
 * it fills the shared fields c, u, sub, general and ids, which tapCounts and records then read.
 * Rows are prepared straight in the catalogue with set, the counts are tapped in the list or in
 * search results, and records polls the server's Fond table for this user's rows. A server idMonet
 * is the local _id plus 400000, so _id 17 is looked up as 400017.
 */
package an.osintsev.bonrus;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 15: a count change in MonetActivity with sync on goes to SetFond, and what SetFond is sent. */
@RunWith(RobolectricTestRunner.class)
public class OnlineSyncTest {
    /**
     * The chosen sub-section and its parent section; both are needed to open MonetActivity on it.
     */
    private int sub, general;
    /**
     * Local _ids in list order, so ids[i] is row i; the length is the query's row count, at most
     * 4.
     */
    private int[] ids;
    private Context c;
    /**
     * The signed-in user; only its UID is used, to filter Fond records.
     */
    private FirebaseUser u;

    /** Parse started, the user signed in, the catalogue with sync on; then the first banknotes of a
     * sub-section with at least 4, in MonetActivity's order. */
    private SQLiteDatabase signedIn(String who, String name) throws Exception {
        c = Online.start();
        u = Online.signIn(c, who, name);
        SQLiteDatabase db = Online.catalogue(c);
        // Groups banknotes by sub-section, keeps those with four or more and takes the lowest id;
        // the join supplies that sub-section's section.
        Cursor k = db.rawQuery("select m.id_subgeneral, s.id_general from monets m join subgeneral s on s._id=m.id_subgeneral"
                + " group by m.id_subgeneral having count(*)>=4 order by m.id_subgeneral limit 1", null);
        k.moveToFirst();
        sub = k.getInt(0);
        general = k.getInt(1);
        k.close();
        // Ties on nominal and year are broken by _id and then name, giving a fixed order that
        // matches the rows on screen.
        k = db.rawQuery("select _id from monets where id_subgeneral=? ORDER BY nominal ASC, year ASC, _id ASC, name ASC limit 4",
                new String[]{Integer.toString(sub)});
        ids = new int[k.getCount()];
        // moveToNext starts before the first row, so ids fills from index 0 in cursor order.
        for (int i = 0; k.moveToNext(); i++) ids[i] = k.getInt(0);
        k.close();
        return db;
    }

    private static void set(SQLiteDatabase db, int id, String price, int raritet, String comment) {
        // value=0 resets the count so each later tap takes it from 0 to 1; price is stored as
        // text.
        db.execSQL("update monets set value=0, price=?, raritet=?, coment=? where _id=?", new Object[]{price, raritet, comment, id});
    }

    /** MonetActivity for the sub-section; the user taps the count (0 → 1) of the given rows. */
    private void tapCounts(int... rows) {
        MonetActivity m = BrowseTest.list(c, general, sub);
        for (int r : rows) {
            BrowseTest.row(m, r).findViewById(R.id.nmonet).performClick();
            // Lets posted work finish before the next tap, so taps don't overlap.
            HomeDriver.idle();
        }
    }

    /** The user's SetFond records by idMonet, once there are n. */
    private HashMap<Integer, JSONObject> records(int n) throws Exception {
        JSONObject where = new JSONObject().put("UID", u.getUid());
        // Waits for exactly n; a stray extra record for this user would make it time out.
        HomeDriver.waitFor(n + " records", () -> Online.find("Fond", where).length() == n);
        JSONArray a = Online.find("Fond", where);
        HashMap<Integer, JSONObject> m = new HashMap<>();
        // Keyed by idMonet; if two records share one, the later one wins.
        for (int i = 0; i < a.length(); i++) m.put(a.getJSONObject(i).getInt("idMonet"), a.getJSONObject(i));
        return m;
    }

    @Test
    public void countChangeWithSyncOnIsStoredAndCountedByGetCountWantHaveBuy() throws Exception {
        SQLiteDatabase db = signedIn("olga", "Ольга");
        set(db, ids[0], "25", 1, "на обмен");
        // The have count shown in FullMonetActivity before the tap, to compare after.
        int before = Online.count(Online.full(ids[0]), R.id.buthave);

        tapCounts(0);
        JSONObject f = records(1).get(ids[0] + 400000);
        assertEquals(1, f.getInt("nnmonet"));
        // A priced row whose comment contains "обмен" is expected to be sent as have.
        assertEquals(1, f.getInt("have"));
        Cursor k = db.rawQuery("select value from monets where _id=?", new String[]{Integer.toString(ids[0])});
        k.moveToFirst();
        // The tap also raised the local count from 0 to 1.
        assertEquals(1, k.getInt(0));
        k.close();
        // Closed before Online.full opens the activity that reads the same catalogue.
        db.close();
        assertEquals(before + 1, Online.count(Online.full(ids[0]), R.id.buthave));
    }

    @Test
    public void setFondParams() throws Exception {
        SQLiteDatabase db = signedIn("petr", "Пётр");
        set(db, ids[0], "25", 1, "ОБМЕН");        // priced: price × valuecurrnecy
        set(db, ids[1], "0", 2, "ищу");           // rare: -2
        set(db, ids[2], "0", 1, "ищу или обмен"); // no price: 0
        set(db, ids[3], "0", 0, null);            // nominal row: its nominal
        Cursor k = db.rawQuery("select nominal from monets where _id=?", new String[]{Integer.toString(ids[3])});
        k.moveToFirst();
        int nominal = k.getInt(0);
        k.close();
        db.close();

        tapCounts(0, 1, 2, 3);
        HashMap<Integer, JSONObject> r = records(4);
        // Per row {Price, have, want}; with a valuecurrnecy of 100, row 0 would expect 2500,
        // rarity 2 gives -2, and the last row its nominal.
        int[][] expect = {{25 * c.getResources().getInteger(R.integer.valuecurrnecy), 1, 0}, {-2, 0, 1}, {0, 1, 1}, {nominal, 0, 0}};
        for (int i = 0; i < 4; i++) {
            JSONObject f = r.get(ids[i] + 400000);
            // Price is read as a double and compared within 0.001.
            assertEquals("price of row " + i, expect[i][0], f.getDouble("Price"), 0.001);
            assertEquals("have of row " + i, expect[i][1], f.getInt("have"));
            assertEquals("want of row " + i, expect[i][2], f.getInt("want"));
            assertEquals(1, f.getInt("nnmonet"));
            // Every record counts one banknote in the collection.
            assertEquals(1, f.getInt("CollectionCount"));
        }
    }

    /** An empty catalogue price is no price: its nominal is sent, from the list and from a search. */
    @Test
    public void emptyPriceIsSentAsNominal() throws Exception {
        SQLiteDatabase db = signedIn("ivan", "Иван");
        set(db, ids[0], "", 0, null);
        set(db, ids[1], "", 0, "ищу");
        // Each row's nominal is read now because the database is closed before the taps.
        int[] nominal = new int[2];
        for (int i = 0; i < 2; i++) {
            Cursor k = db.rawQuery("select nominal from monets where _id=?", new String[]{Integer.toString(ids[i])});
            k.moveToFirst();
            nominal[i] = k.getInt(0);
            k.close();
        }
        db.close();

        // Row 0 is sent from the list; row 1 is sent below from search results.
        tapCounts(0);
        FindActivity find = Robolectric.buildActivity(FindActivity.class).setup().get();
        EditText comment = find.findViewById(R.id.editComment);
        // The search by comment must return ids[1] first; otherwise records(2) holds another
        // idMonet and the lookup below gets null.
        comment.setText("ищу");
        ViewGroup form = (ViewGroup) comment.getParent();
        // The form's last child is clicked as the search button; performClick returns true only
        // when a click listener is set.
        assertTrue(form.getChildAt(form.getChildCount() - 1).performClick());
        SearchActivity a = BrowseTest.open(SearchActivity.class, shadowOf(find).getNextStartedActivity(), R.id.gvMonet);
        BrowseTest.row(a, 0).findViewById(R.id.nmonet).performClick();
        HashMap<Integer, JSONObject> r = records(2);
        // Both empty prices arrive as their nominal, whichever screen sent them.
        for (int i = 0; i < 2; i++) assertEquals(nominal[i], r.get(ids[i] + 400000).getDouble("Price"), 0.001);
    }
}
