/*
 * Drives the search flow end to end. search() taps the home tile, fills FindActivity's spinners
 * and text fields, presses the form's last child and opens SearchActivity. catalogue() runs the
 * same joins and ordering straight against the database to produce the expected rows. rows() reads
 * each list row back as "name year dvor", so both sides compare as string lists, and assertFound
 * also checks the "Найдено: n" title. The tests cover the year, rarity, holding and comment
 * filters, editing an own price from a row, and the variety lock in general sections 18 and 19.
 */
package an.osintsev.bonrus;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static an.osintsev.bonrus.BrowseTest.row;
import static an.osintsev.bonrus.BrowseTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: the "Поиск" tile → FindActivity → SearchActivity, its filter rules and its rows. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * The assertions compare lists in order, so this must match SearchActivity's order; _id breaks
     * ties between equal nominal and year.
     */
    static final String ORDER = " order by monets.nominal, monets.year, monets._id";
    /**
     * Reaches general through subgeneral, so each query can filter or select by section id.
     */
    static final String JOIN = " from monets join subgeneral on monets.id_subgeneral=subgeneral._id"
            + " join general on subgeneral.id_general=general._id ";

    /** Rows of the catalogue as "name year dvor", in the search's default order. */
    static List<String> catalogue(Context c, String where, String... args) {
        // Opens its own database handle and closes it after reading. The where clause is pasted in
        // as text, and args bind its ? placeholders.
        SQLiteDatabase d = HomeDriver.db(c);
        // The || concatenation gives one string per row, such as name, 1843 and dvor joined by
        // single spaces, the same shape rows() builds.
        Cursor cur = d.rawQuery("select monets.name||' '||monets.year||' '||monets.dvor" + JOIN + where + ORDER, args);
        List<String> out = new ArrayList<>();
        while (cur.moveToNext()) out.add(cur.getString(0));
        cur.close();
        d.close();
        return out;
    }

    /** Taps "Поиск", fills FindActivity as a user would, presses the button, waits for the list. */
    static SearchActivity search(MainActivity home, int holding, int rarity, String year, String comment) {
        HomeDriver.tap(home, "Поиск");
        FindActivity f = HomeDriver.open(FindActivity.class, shadowOf(home).getNextStartedActivity());
        ((Spinner) f.findViewById(R.id.spinValue)).setSelection(holding);
        ((Spinner) f.findViewById(R.id.spinRaritet)).setSelection(rarity);
        ((EditText) f.findViewById(R.id.editYear)).setText(year);
        EditText comm = f.findViewById(R.id.editComment);
        comm.setText(comment);
        // The search button is taken as the last child of the comment field's parent, so the form
        // must keep the button last.
        ViewGroup form = (ViewGroup) comm.getParent();
        assertTrue(form.getChildAt(form.getChildCount() - 1).performClick());
        // Opens the started SearchActivity through BrowseTest.open, with gvMonet as the list it
        // waits for.
        return BrowseTest.open(SearchActivity.class, shadowOf(f).getNextStartedActivity(), R.id.gvMonet);
    }

    /** The rows a list shows, as "name year dvor". */
    static List<String> rows(android.app.Activity a) {
        List<String> out = new ArrayList<>();
        // Walks every adapter position; row(a, p) is the view at position p.
        for (int p = 0; p < ((ListView) a.findViewById(R.id.gvMonet)).getAdapter().getCount(); p++) {
            View r = row(a, p);
            out.add(text(r, R.id.namemonet) + " " + text(r, R.id.myear) + " " + text(r, R.id.namedvor));
        }
        return out;
    }

    static void assertFound(SearchActivity a, List<String> expected) {
        assertEquals(expected, rows(a));
        // The title counts the matches, so an empty result must read "Найдено: 0".
        assertEquals("Найдено: " + expected.size(), a.getTitle().toString());
    }

    @Test
    public void searchByYearListsThatYearsBanknotesOfAllSections() {
        MainActivity home = HomeDriver.start();
        SearchActivity a = search(home, 0, 0, "1843", "");
        List<String> expected = catalogue(a, "where monets.year=?", "1843");
        // Checks the expectation itself: six 1843 rows mean the search can't pass by matching an
        // empty query.
        assertEquals(6, expected.size());
        assertFound(a, expected);
    }

    @Test
    public void filterRulesForRarityHoldingAndComment() {
        MainActivity home = HomeDriver.start();
        // Row 102 gets value 2, which marks it held, and a comment containing "обмен". The checks
        // below expect it to be the only held row and the only comment match.
        HomeDriver.exec(home, "update monets set value=2, coment='меняю, обмен' where _id=?", 102);
        String had = catalogue(home, "where monets._id=102").get(0);

        // rarity "Редкие" is raritet=1
        assertFound(search(home, 0, 2, "1821", ""), catalogue(home, "where monets.year='1821' and raritet=1"));
        // holding "Есть в коллекции", empty year and comment mean any
        assertFound(search(home, 2, 0, "", ""), Collections.singletonList(had));
        // holding "Нет в коллекции" leaves it out
        List<String> notHeld = catalogue(home, "where monets.year='1843' and monets._id!=102");
        // Row 102 is an 1843 banknote (the own-price test finds it at row 0), so the "not held"
        // list is one row shorter than the full year.
        assertFound(search(home, 1, 0, "1843", ""), notHeld);
        // part of the comment
        assertFound(search(home, 0, 0, "", "обмен"), Collections.singletonList(had));
        // nothing matches: an empty list, count 0
        assertFound(search(home, 0, 0, "1843", "ищу"), new ArrayList<String>());
    }

    @Test
    public void ownPriceFromSearchRowLandsInMonets() {
        MainActivity home = HomeDriver.start();
        // Switching on the price-edit preference is what makes the pencil icon visible on the
        // rows.
        PreferenceManager.getDefaultSharedPreferences(home).edit()
                .putBoolean(home.getString(R.string.APP_PREFERENCES_PRICEEDITE), true).commit();
        final SearchActivity a = search(home, 0, 0, "1843", "");
        View pen = row(a, 0).findViewById(R.id.iconPensil);
        assertEquals(View.VISIBLE, pen.getVisibility());
        assertTrue(pen.performClick());
        Intent i = HomeDriver.started(a, EditePrice.class, 0);
        // The current price of row 0 travels as the edite extra, here 427.0.
        assertEquals("427.0", i.getStringExtra("an.osintsev.bonrus.edite"));
        EditePrice e = Robolectric.buildActivity(EditePrice.class, i).setup().get();
        ((TextView) e.findViewById(R.id.e_edite)).setText("777");
        assertTrue(e.findViewById(R.id.edite_ok).performClick());
        // back hands EditePrice's result to the search screen. The write to monets is then polled
        // until it appears, and the row text is checked after that.
        HomeDriver.back(a, i, e);
        HomeDriver.waitFor("the own price in monets",
                () -> catalogue(a, "where monets._id=102 and myprice='777'").size() == 1);
        assertEquals("цена: 777", text(row(a, 0), R.id.price));
    }

    @Test
    public void varietiesOfSections17And18AreLockedWithoutFullVersion() {
        MainActivity home = HomeDriver.start();
        // Calendar supplies the current week and day, so the pass keys match whatever day the test
        // runs.
        Calendar c = Calendar.getInstance();
        HomeDriver.prefs(home).edit() // today's pass: sections 7-18 are searched, varieties open
                .putInt(home.getString(R.string.APP_PREFERENCES_ADSMONTH), c.get(Calendar.WEEK_OF_YEAR))
                .putInt(home.getString(R.string.APP_PREFERENCES_ADSDAY), c.get(Calendar.DAY_OF_MONTH)).commit();
        SearchActivity a = search(home, 0, 0, "1992", "");
        SQLiteDatabase d = HomeDriver.db(home);
        // Uses the same JOIN and ORDER as the search, so cursor positions equal list positions.
        Cursor cur = d.rawQuery("select general._id, monets._id" + JOIN + "where monets.year='1992'" + ORDER, null);
        int p18 = -1, p19 = -1;
        while (cur.moveToNext()) {
            boolean razn = MyCode.idraznovid.contains(cur.getInt(1));
            // Records the first 1992 variety row of general section 18 and of section 19; razn
            // checks monets._id against MyCode.idraznovid.
            if (razn && cur.getInt(0) == 18 && p18 < 0) p18 = cur.getPosition();
            if (razn && cur.getInt(0) == 19 && p19 < 0) p19 = cur.getPosition();
        }
        cur.close();
        d.close();
        assertTrue(p18 >= 0 && p19 >= 0);

        View r18 = row(a, p18);
        ImageView locked = r18.findViewById(R.id.iconraznovid);
        // getCreatedFromResId tells which drawable the icon was set from; for section 18 it must
        // be the lock.
        assertEquals(R.drawable.raznovid_zamok, shadowOf(locked.getDrawable()).getCreatedFromResId());
        assertTrue(locked.performClick());
        HomeDriver.idle();
        AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dlg.isShowing());
        assertEquals(a.getString(R.string.msg_onlyfullver),
                ((TextView) dlg.findViewById(android.R.id.message)).getText().toString());
        // peek leaves the queue untouched; the locked tap must not have started anything.
        assertNull("no viewer behind the lock", shadowOf(a).peekNextStartedActivity());
        dlg.dismiss();

        // a row of section 19 scrolled into the view of the locked row shows the open icon
        ListView list = a.findViewById(R.id.gvMonet);
        // Passing r18 as convertView makes the adapter reuse it, so the same ImageView must be
        // switched from the lock to the open icon for section 19.
        View reused = list.getAdapter().getView(p19, r18, list);
        ImageView open = reused.findViewById(R.id.iconraznovid);
        assertTrue(open == locked);
        assertEquals(R.drawable.raznovid, shadowOf(open.getDrawable()).getCreatedFromResId());
        assertTrue(open.performClick());
        // The open icon must start RaznovidActivity; p19 is handed to HomeDriver.started along
        // with it.
        HomeDriver.started(a, RaznovidActivity.class, p19);
    }
}
