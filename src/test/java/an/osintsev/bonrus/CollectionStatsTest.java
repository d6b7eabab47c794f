/*
 * Checks the collection totals screens against SQL on the bundled catalogue. MyCollection is
 * opened from the drawer and builds a table of section rows ending in a total row; AboutCollection
 * opens from its menu, and MyCollectionActivity from a settings entry. Holdings are set by SQL
 * first, and startMain runs AsyncTasks in place so the table is filled when a screen opens. The
 * price test changes the exchange rate and the rouble setting in the settings between openings of
 * both screens.
 */
package an.osintsev.bonrus;

import static an.osintsev.bonrus.HomeDriver.*;
import static an.osintsev.bonrus.DrawerFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 9: MyCollection (+ AboutCollection) and MyCollectionActivity against the catalogue. */
@RunWith(RobolectricTestRunner.class)
public class CollectionStatsTest {
    /**
     * Inner joins keep only banknotes whose sub-section and section exist, so the position count
     * below covers exactly those.
     */
    static final String JOIN = " from monets INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id"
            + " INNER JOIN general On subgeneral.id_general = general._id ";

    /**
     * The table's last child is the total row; returns the text of each of its cells.
     */
    static String[] totalRow(MyCollection col) {
        TableLayout t = col.findViewById(R.id.table_main);
        TableRow last = (TableRow) t.getChildAt(t.getChildCount() - 1);
        String[] cells = new String[last.getChildCount()];
        for (int i = 0; i < cells.length; i++) cells[i] = ((TextView) last.getChildAt(i)).getText().toString();
        return cells;
    }

    static MyCollection openMyCollection(MainActivity main) {
        return open(MyCollection.class, drawer(main, R.id.mycol).intent);
    }

    /**
     * Opens the totals from the "Итоги коллекции" settings entry, then leaves the settings so
     * MainActivity receives the result of request 10012.
     */
    static MyCollectionActivity openTotals(MainActivity main) {
        SettingActivity set = openSettings(main);
        tap(set, "Итоги коллекции");
        MyCollectionActivity a = open(MyCollectionActivity.class, shadowOf(set).getNextStartedActivity());
        leaveSettings(main, set);
        return a;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void totalsMatchCatalogueAfterHoldingsChange() {
        MainActivity main = startMain();
        exec(main, "UPDATE monets SET value=0, quality=0, myprice=''");
        // One banknote each of raritet 0, 1 and 2 (the lowest _id) gets 2, 1 and 3 pieces: 6
        // pieces over 3 banknotes, shown as "6(3)".
        int[] pieces = {2, 1, 3}; // one banknote of raritet 0, 1 and 2
        for (int r = 0; r < 3; r++) {
            String id = row(main, "select _id from monets where raritet=" + r + " order by _id")[0];
            exec(main, "UPDATE monets SET value=? WHERE _id=?", pieces[r], id);
        }
        int positions = Integer.parseInt(row(main, "select count(*)" + JOIN)[0]);

        MyCollection col = openMyCollection(main);
        TableLayout t = col.findViewById(R.id.table_main);
        // 22 section rows plus the total row.
        assertEquals(22 + 1, t.getChildCount()); // every section, then the total
        String[] total = totalRow(col);
        assertEquals("6(3)", total[1]);
        assertEquals(Integer.toString(positions), total[2]);
        assertEquals("1", total[3]);
        assertEquals("3", total[4]);

        shadowOf(col).clickMenuItem(R.id.mCollection);
        AboutCollection about = open(AboutCollection.class, shadowOf(col).getNextStartedActivity());
        assertEquals(about.getString(R.string.symbolnotations), text(about, R.id.textFULL));

        MyCollectionActivity totals = openTotals(main);
        assertEquals("Банкнот в коллекции: 6(3)", text(totals, R.id.textAllMonetColection));
        // 3 equals the pieces given to the raritet 2 banknote alone.
        assertEquals("Раритетных банкнот: 3", text(totals, R.id.textRaritetMonet));
    }

    /**
     * Keeps only digits and dots, e.g. "123.45$" gives 123.45; a comma would be dropped, not read
     * as a decimal point.
     */
    static double number(String s) {
        return Double.parseDouble(s.replaceAll("[^0-9.]", ""));
    }

    /** A: catalogue price, B: no price (its nominal counts), C: own price, D: an empty price, as B; rate 80. */
    @Test
    public void priceSumInBothCurrencies() {
        MainActivity main = startMain();
        exec(main, "UPDATE monets SET value=0, quality=0, myprice=''");
        String[] a = row(main, "select _id, price from monets where raritet<2 and price<>'0' order by _id");
        String[] b = row(main, "select _id, nominal from monets where raritet<2 and price='0' order by _id");
        // The four picks are kept distinct: c excludes a and b, and d excludes b and c and is the
        // next price-'0' banknote after b.
        String[] c = row(main, "select _id from monets where raritet<2 and _id<>" + a[0] + " and _id<>" + b[0] + " order by _id");
        String[] d = row(main, "select _id, nominal from monets where raritet<2 and price='0' and _id<>" + b[0] + " and _id<>" + c[0] + " order by _id");
        exec(main, "UPDATE monets SET value=2 WHERE _id=?", a[0]);
        exec(main, "UPDATE monets SET value=1 WHERE _id=?", b[0]);
        exec(main, "UPDATE monets SET value=3, myprice='7.5' WHERE _id=?", c[0]);
        // An empty catalogue price on d must be treated like '0', so its nominal counts.
        exec(main, "UPDATE monets SET value=1, price='' WHERE _id=?", d[0]);
        float pa = Float.parseFloat(a[1]);
        float nb = Float.parseFloat(b[1]) + Float.parseFloat(d[1]);

        SettingActivity set = openSettings(main);
        SettingsTest.setRate(set, "80");
        leaveSettings(main, set);
        // 2 × A's dollar price, plus both nominals divided by rate 80, plus 3 × 7.5 = 22.5 from
        // the own price.
        double usd = 2 * pa + nb / 80 + 22.5;
        String cell = totalRow(openMyCollection(main))[5];
        assertTrue(cell, cell.endsWith("$"));
        // The table cell is checked to 0.051 and the totals line to 0.0051.
        assertEquals(usd, number(cell), 0.051);
        String line = text(openTotals(main), R.id.textAllPrice);
        assertTrue(line, line.trim().endsWith("$"));
        assertEquals(usd, number(line), 0.0051);

        set = openSettings(main);
        tap(set, set.getString(R.string.APP_PREFERENCES_PRICERUB));
        leaveSettings(main, set);
        // MyCollection rounds a catalogue price in roubles to whole roubles; the totals screen does not.
        cell = totalRow(openMyCollection(main))[5];
        // With pa 3.9, for example, Math.round(3.9 × 80) gives 312 per piece in the table.
        assertEquals(2 * Math.round(pa * 80) + nb + 22.5, number(cell), 0.051);
        line = text(openTotals(main), R.id.textAllPrice);
        assertTrue(line, !line.contains("$"));
        assertEquals(2 * pa * 80 + nb + 22.5, number(line), 0.0051);
    }

    /** An own price typed with a comma can't be summed: the error shows, the sections before it stay. */
    @Test
    public void unreadableOwnPriceKeepsCompleteSections() {
        MainActivity main = startMain();
        // The comma price on _id 752 can't be summed, so an error toast starting with
        // ShowCollectionError appears.
        exec(main, "UPDATE monets SET value=1, myprice='12,5' WHERE _id=752"); // section 19
        MyCollection col = openMyCollection(main);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(col.getString(R.string.ShowCollectionError)));
        // The table keeps 20 children, against 23 for the full table.
        assertEquals(19 + 1, ((TableLayout) col.findViewById(R.id.table_main)).getChildCount());
    }
}
