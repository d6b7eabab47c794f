/*
 * Robolectric tests of the browse path from home tiles through the section screens to Colection, a
 * grid of sub-sections showing owned/total, and then MonetActivity, the banknote list. The static
 * helpers are shared with other tests. open builds a screen from an intent and polls until its
 * list has an adapter. row and cell build views straight from that adapter, so they need no layout
 * pass. Tests set holdings by SQL and settings through SharedPreferences before opening a screen,
 * and reopen screens after a change. The one exception is the recount after returning from the
 * list.
 */
package an.osintsev.bonrus;

import static an.osintsev.bonrus.HomeDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 2: tiles → Regular_* → Colection (owned/total) → MonetActivity (filter, sort). */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /** Builds the started screen and waits until its list (filled by an AsyncTask) has its adapter. */
    static <T extends Activity> T open(Class<T> cls, Intent started, int list) {
        // setup() runs the lifecycle to resumed, but the adapter is set later by the screen's
        // task, so the returned screen is only usable after the wait.
        T a = Robolectric.buildActivity(cls, started).setup().get();
        final AdapterView<?> v = a.findViewById(list);
        waitFor(cls.getSimpleName(), () -> v.getAdapter() != null);
        return a;
    }

    static Colection colection(Intent started) {
        return open(Colection.class, started, R.id.gvMain);
    }

    /**
     * Builds the grid view at pos and returns its nnmon text, such as "0/6".
     */
    static String cell(Colection c, int pos) {
        GridView g = c.findViewById(R.id.gvMain);
        return text(g.getAdapter().getView(pos, null, g), R.id.nnmon);
    }

    /**
     * Looks the cell up by the adapter's string for each position, so tests don't depend on grid
     * order; throws AssertionError when no cell has that name.
     */
    static int position(Colection c, String name) {
        Colection.myAdapter ad = (Colection.myAdapter) ((GridView) c.findViewById(R.id.gvMain)).getAdapter();
        for (int i = 0; i < ad.getCount(); i++) if (ad.getString(i).equals(name)) return i;
        throw new AssertionError("no cell " + name);
    }

    static MonetActivity list(Intent started) {
        return open(MonetActivity.class, started, R.id.gvMonet);
    }

    /** MonetActivity of a sub-section, started with the extras Colection gives it. */
    static MonetActivity list(Context c, int general, int sub) {
        // Both extras use the package-prefixed keys the list reads; sub goes under id_subgeneral
        // and general under id_general.
        return list(new Intent(c, MonetActivity.class).putExtra("an.osintsev.bonrus.id_subgeneral", sub)
                .putExtra("an.osintsev.bonrus.id_general", general));
    }

    static void tapCell(Colection c, int p) {
        ((GridView) c.findViewById(R.id.gvMain)).performItemClick(null, p, p);
    }

    /** Taps the sub-section's cell in the Colection of its section; the started MonetActivity. */
    static MonetActivity openList(Colection c, int sub) {
        // Takes the sub-section's name from subgeneral, taps its cell, and requires MonetActivity
        // to be started for result with request code 10002.
        tapCell(c, position(c, q(c, "select name from subgeneral where _id=?", sub)));
        return list(started(c, MonetActivity.class, 10002));
    }

    /** Colection as Regular_* starts it for a section. */
    static Colection colection(MainActivity main, int general) {
        return colection(new Intent(main, Colection.class).putExtra("an.osintsev.bonrus.id_general", general));
    }

    static MonetActivity openList(MainActivity main, int general, int sub) {
        return openList(colection(main, general), sub);
    }

    static SharedPreferences sp(Activity a) {
        return PreferenceManager.getDefaultSharedPreferences(a);
    }

    /**
     * Builds a fresh view for pos from the adapter rather than reading an on-screen child.
     */
    static View row(Activity m, int pos) {
        ListView lv = m.findViewById(R.id.gvMonet);
        return lv.getAdapter().getView(pos, null, lv);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * The adapter count, i.e. the number of banknotes the current filter leaves listed.
     */
    static int rows(MonetActivity m) {
        return ((ListView) m.findViewById(R.id.gvMonet)).getAdapter().getCount();
    }

    @Test
    public void tilesLeadToBanknoteList() {
        MainActivity main = start();
        for (String t : new String[]{"Временное правительство", "Прочее"}) {
            tap(main, t);
            // "Прочее" must start its section with id_general 21, "Временное правительство" with
            // 6.
            assertEquals(t.equals("Прочее") ? 21 : 6, shadowOf(main).getNextStartedActivity().getIntExtra("an.osintsev.bonrus.id_general", -1));
        }
        tap(main, "Россия");
        assertEquals(Regular_rf.class.getName(), last(main));
        tap(main, "РСФСР"); // locked without the full version or a day pass
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        tap(main, "Российская Империя");
        Regular_im reg = open(Regular_im.class, shadowOf(main).getNextStartedActivity(), R.id.gvMainRegular);
        ((GridView) reg.findViewById(R.id.gvMainRegular)).performItemClick(null, 1, 1);
        Colection col = colection(shadowOf(reg).getNextStartedActivity());
        assertEquals(q(main, "select name from general where _id=1"), col.getTitle().toString());
        // Sub-section with the lowest _id in section 1; its cell must read "0/" plus its banknote
        // count, so nothing there is held at start.
        String sub = q(main, "select min(_id) from subgeneral where id_general=1");
        String total = q(main, "select count(*) from monets where id_subgeneral=?", sub);
        assertEquals("0/" + total, cell(col, 0));

        tapCell(col, 0);
        Intent started = started(col, MonetActivity.class, 10002);
        MonetActivity m = list(started);
        assertEquals(q(main, "select name from subgeneral where _id=?", sub), m.getTitle().toString());
        assertEquals(total, Integer.toString(rows(m)));
        // The first list row must be the first banknote by nominal, year and _id.
        assertEquals(q(main, "select name from monets where id_subgeneral=? order by nominal, year, _id", sub),
                text(row(m, 0), R.id.namemonet));
        assertEquals(View.VISIBLE, m.findViewById(R.id.banner_view).getVisibility());

        // Tapping the count field of the first row stores 1, which the wait observes as the
        // sub-section's sum.
        row(m, 0).findViewById(R.id.nmonet).performClick();
        waitFor("count saved", () -> "1".equals(q(main, "select sum(value) from monets where id_subgeneral=?", sub)));
        m.onBackPressed();
        // Delivers the list's result to Colection, which recounts its cell to "1/" plus the total.
        back(col, started, m);
        waitFor("recount", () -> cell(col, 0).equals("1/" + total));
    }

    /** Sub-section 13: 16 banknotes, two of them rare specimens (raritet 2, "образец"). */
    @Test
    public void ownedTotalFollowsRareAndSpecimenSettings() {
        MainActivity main = start();
        // The expected cells show that both held banknotes remain when all is shown (2/16), while
        // one of them is among the two dropped when either the rare or the specimen setting is off
        // (1/14).
        exec(main, "update monets set value=1 where _id in (366, 374)");
        String[] expect = {"2/16", "1/14", "1/14"};
        String[] key = {null, main.getString(R.string.APP_PREFERENCES_RAR), main.getString(R.string.APP_PREFERENCES_OBRAZES)};
        for (int k = 0; k < 3; k++) {
            // Each pass clears all preferences first, so only the one key set false differs from
            // the defaults.
            SharedPreferences.Editor e = sp(main).edit().clear();
            if (key[k] != null) e.putBoolean(key[k], false);
            e.commit();
            Colection col = colection(main, 4);
            assertEquals(expect[k], cell(col, position(col, q(main, "select name from subgeneral where _id=13"))));
            // substring(2) turns "2/16" into "16" and "1/14" into "14": the list length must equal
            // the cell's total.
            assertEquals(expect[k].substring(2), Integer.toString(rows(openList(col, 13))));
        }
    }

    /**
     * Opens the mcount menu dialog, checks item which and confirms.
     */
    static void chooseFilter(MonetActivity m, int which) {
        shadowOf(m).clickMenuItem(R.id.mcount);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getListView().performItemClick(null, which, which);
        press(d, AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void holdingFilterIsKept() {
        MainActivity main = start();
        exec(main, "update monets set value=1 where _id=366");
        exec(main, "update monets set value=2 where _id=367");
        Colection col = colection(main, 4);
        MonetActivity m = openList(col, 13);
        // With _id 366 held once and 367 twice, the four filter choices must list 16, 14, 2 and 1
        // rows.
        int[] shown = {16, 14, 2, 1};
        for (int which = 0; which < 4; which++) {
            chooseFilter(m, which);
            assertEquals(shown[which], rows(m));
        }
        assertEquals("Плеске - Софронов", text(row(m, 0), R.id.namedvor));
        // The last choice is stored as the string "3" and used again when the list is reopened,
        // which then shows 1 row.
        assertEquals("3", sp(main).getString(main.getString(R.string.APP_PREFERENCES_TYPESELECTMONEY), null));
        assertEquals(1, rows(openList(col, 13)));
    }

    /** Sub-section 16: 100 roubles 1910 and 500 roubles 1912. */
    @Test
    public void sortFollowsSetting() {
        MainActivity main = start();
        exec(main, "update monets set value=3 where _id=431");
        String key = main.getString(R.string.APP_PREFERENCES_TYPESORTMONEY);
        String[][] firstLast = {{"1910", "1912"}, {"1912", "1910"}}; // nominal, then year descending
        for (int s = 0; s < 2; s++) {
            // Sort setting "0" puts 1910 first and 1912 last; "2" reverses them.
            sp(main).edit().putString(key, Integer.toString(2 * s)).commit();
            MonetActivity m = openList(main, 5, 16);
            assertEquals(firstLast[s][0] + firstLast[s][1], text(row(m, 0), R.id.myear) + text(row(m, rows(m) - 1), R.id.myear));
        }
        // With setting "4", the held row (_id 431, count 3) must come first.
        sp(main).edit().putString(key, "4").commit();
        MonetActivity m = openList(main, 5, 16);
        assertEquals("Шипов - Овчинников", text(row(m, 0), R.id.namedvor));
        assertEquals("3", text(row(m, 0), R.id.nmonet));
    }
}
