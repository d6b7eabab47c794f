/*
 * Tests the price update offered after the catalogue is upgraded. The preference "priceupdate"
 * holds 1 when nothing is pending and 0 when an update waits: a fresh install sets 1, a start that
 * upgrades an older catalogue sets 0 and keeps the user's counts, and the next start shows the
 * prompt. Accepting runs UpdatePriceActivity, which writes the prices from raw resource price1 and
 * sets 1; declining sets 1 without an update; a failed update reports nothing and leaves 0. Each
 * start goes through startAndPrompt, which stores the new home screen in home.
 */
package an.osintsev.bonrus;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PriceUpdateTest {

    /**
     * Returns column 0 of the first row as text and fails if the query returns no row.
     */
    private static String one(SQLiteDatabase db, String sql, int id) {
        Cursor c = db.rawQuery(sql, new String[]{Integer.toString(id)});
        try {
            assertTrue(c.moveToFirst());
            return c.getString(0);
        } finally {
            c.close();
        }
    }

    /**
     * The latest home screen; HomeDriver.last reads what it started.
     */
    private MainActivity home;

    /** Starts the home screen and returns the price prompt it shows, or null. */
    private AlertDialog startAndPrompt() {
        // Counting dialogs first lets dialogSince return only one shown during this start.
        int before = ShadowDialog.getShownDialogs().size();
        home = HomeDriver.start();
        return HomeDriver.dialogSince(before);
    }

    /** A catalogue older than the shipped one, as after an app update; the user holds _id 5. */
    private static void olderCatalogue(Context c) {
        SQLiteDatabase db = HomeDriver.db(c);
        // _id 5 gets a count of 3, checked after the upgrade and after the price update.
        db.execSQL("update monets set value=? WHERE _id=?", new Object[]{3, 5});
        // A stored version below the shipped one makes the next start upgrade the catalogue.
        db.setVersion(1);
        db.close();
    }

    @Test
    public void catalogueUpgradeLeadsToPromptAndUpdatePriceChangesPrices() throws Exception {
        AlertDialog prompt = startAndPrompt();
        assertNull("a fresh install asks nothing", prompt);
        Context app = RuntimeEnvironment.getApplication();
        // A fresh install leaves no update pending.
        assertEquals(1, HomeDriver.prefs(app).getInt("priceupdate", -1));

        olderCatalogue(app);
        assertNull(startAndPrompt());          // this start upgrades the catalogue
        assertEquals(0, HomeDriver.prefs(app).getInt("priceupdate", -1));
        SQLiteDatabase db = HomeDriver.db(app);
        assertEquals("the user's count is kept", "3", one(db, "select value from monets where _id=?", 5));
        // Prices after the upgrade and before the price update, used to count how many change.
        Map<Integer, String> listed = new HashMap<Integer, String>();
        Cursor c = db.rawQuery("select _id, price from monets", null);
        while (c.moveToNext()) listed.put(c.getInt(0), c.getString(1));
        c.close();
        db.close();
        prompt = startAndPrompt();             // the next start asks
        assertNotNull(prompt);
        HomeDriver.press(prompt, AlertDialog.BUTTON_POSITIVE);
        assertEquals(UpdatePriceActivity.class.getName(), HomeDriver.last(home));

        UpdatePriceActivity up = Robolectric.buildActivity(UpdatePriceActivity.class).setup().get();
        // The update runs asynchronously and finishes the activity when done.
        HomeDriver.waitFor("the price update", up::isFinishing);
        assertEquals(1, HomeDriver.prefs(app).getInt("priceupdate", -1));
        BufferedReader r = new BufferedReader(new InputStreamReader(app.getResources().openRawResource(R.raw.price1)));
        db = HomeDriver.db(app);
        String line;
        int id = 0, changed = 0;
        // Line k of price1 is the price of _id k from 0, so its third line is the price of _id 2.
        while ((line = r.readLine()) != null) {
            String price = one(db, "select price from monets where _id=?", id);
            // Both sides are parsed as floats, so "25" and "25.0" are equal.
            assertEquals("price of _id " + id, Float.parseFloat(line), Float.parseFloat(price), 0f);
            if (Float.parseFloat(listed.get(id)) != Float.parseFloat(line)) changed++;
            id++;
        }
        assertTrue("price1 differs from the shipped prices", changed > 0);
        // ids run from 0 up, so reading n lines means there are exactly n rows.
        assertEquals("one line per row", listed.size(), id);
        assertEquals("3", one(db, "select value from monets where _id=?", 5));
        db.close();
        // After a successful update every later start is quiet.
        assertNull("asked no more", startAndPrompt());
    }

    @Test
    public void declinedPromptIsNotAskedAgain() {
        Context app = RuntimeEnvironment.getApplication();
        assertNull(startAndPrompt());
        olderCatalogue(app);
        assertNull(startAndPrompt());
        AlertDialog prompt = startAndPrompt();
        assertNotNull(prompt);
        HomeDriver.press(prompt, AlertDialog.BUTTON_NEGATIVE);
        // Declining also clears the pending flag.
        assertEquals(1, HomeDriver.prefs(app).getInt("priceupdate", -1));
        assertNull(startAndPrompt());
    }

    /** The catalogue can't be opened: no success is reported and the update stays offered. */
    @Test
    public void failedUpdateIsOfferedAgain() {
        Context app = RuntimeEnvironment.getApplication();
        assertNull(startAndPrompt());
        // Sets the pending state directly instead of going through an upgrade.
        HomeDriver.prefs(app).edit().putInt("priceupdate", 0).commit();
        SQLiteDatabase db = HomeDriver.db(app);
        File file = new File(db.getPath());
        db.close();
        // With the database file gone the update cannot read the catalogue.
        assertTrue(file.delete());
        UpdatePriceActivity up = Robolectric.buildActivity(UpdatePriceActivity.class).setup().get();
        HomeDriver.waitFor("the price update", up::isFinishing);
        assertFalse(ShadowToast.showedToast(app.getString(R.string.msg_updateprice)));
        // No success toast was shown and the update stays pending.
        assertEquals(0, HomeDriver.prefs(app).getInt("priceupdate", -1));
    }
}
