/*
 * Checks each per-row action of a banknote list against the catalogue row it changes. Every test
 * opens sub-section 50 of section 19 and works on its first row, banknote 752. It taps a view of
 * that row and, when an editor opens, fills it in and hands its result back with back(). The
 * stored column is then polled with waitFor, because the list writes it in the background, and the
 * row is checked again. Helpers read the database file directly with col() and read a row icon's
 * resource id with icon().
 */
package an.osintsev.bonrus;

import static an.osintsev.bonrus.BrowseTest.row;
import static an.osintsev.bonrus.BrowseTest.text;
import static an.osintsev.bonrus.HomeDriver.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** Job 3: each row action of MonetActivity changes its monets row and the list shows it. */
@RunWith(RobolectricTestRunner.class)
public class HoldingsTest {

    /** Sub-section 50 of section 19; its first row is 752, 500 roubles 1993, price 3.9 (UNC). */
    static MonetActivity list(MainActivity main) {
        return BrowseTest.openList(main, 19, 50);
    }

    /**
     * Reads the catalogue file directly, so the check sees what was written and not what the list
     * shows.
     */
    static String col(Activity a, String column) {
        return q(a, "select " + column + " from monets where _id=752");
    }

    /** Taps a view of row 0 and builds the editor it started (request code = row index 0). */
    static <T extends Activity> T edit(MonetActivity m, int view, Class<T> cls, Intent[] started) {
        row(m, 0).findViewById(view).performClick();
        started[0] = started(m, cls, 0);
        return Robolectric.buildActivity(cls, started[0]).setup().get();
    }

    /**
     * Gives the drawable resource the icon was created from, so icons are compared by resource id.
     */
    static int icon(MonetActivity m, int view) {
        return shadowOf(((ImageView) row(m, 0).findViewById(view)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void countTapAndEditor() {
        final MainActivity main = start();
        MonetActivity m = list(main);
        assertEquals("0", text(row(m, 0), R.id.nmonet));
        // A plain tap on the count adds one; the write happens in the background, hence the wait.
        row(m, 0).findViewById(R.id.nmonet).performClick();
        waitFor("count 1", () -> "1".equals(col(main, "value")));
        assertEquals("1", text(row(m, 0), R.id.nmonet));

        Intent[] i = new Intent[1];
        AddMonetActivity add = edit(m, R.id.nmonet, AddMonetActivity.class, i);
        // The editor receives the current count, 1.
        assertEquals(1, i[0].getIntExtra("an.osintsev.bonrus.kol_monet", -1));
        ((TextView) add.findViewById(R.id.kolmonet)).setText("4");
        // The count typed as 4 is raised by one to 5 before OK.
        add.findViewById(R.id.right).performClick();
        add.findViewById(R.id.ok).performClick();
        back(m, i[0], add);
        waitFor("count 5", () -> "5".equals(col(main, "value")));
        assertEquals("5", text(row(m, 0), R.id.nmonet));
    }

    @Test
    public void qualityIsClearedAtCountZero() {
        final MainActivity main = start();
        // The count is set to 2 before the list opens, so the list reads it on load.
        exec(main, "update monets set value=2 where _id=752");
        MonetActivity m = list(main);
        Intent[] i = new Intent[1];
        AddQualityActivity aq = edit(m, R.id.iconQuality, AddQualityActivity.class, i);
        ListView lv = aq.findViewById(R.id.gvMain);
        // Picking position 5 stores quality 5, which the row shows with the q_xf icon.
        lv.performItemClick(lv.getAdapter().getView(5, null, lv), 5, 5);
        back(m, i[0], aq);
        waitFor("quality 5", () -> "5".equals(col(main, "quality")));
        assertEquals(R.drawable.q_xf, icon(m, R.id.iconQuality));

        AddMonetActivity add = edit(m, R.id.nmonet, AddMonetActivity.class, i);
        // From 2, three taps give 1, 0 and 0 again.
        for (int k = 0; k < 3; k++) add.findViewById(R.id.left).performClick(); // stops at 0
        add.findViewById(R.id.ok).performClick();
        back(m, i[0], add);
        // Setting the count to 0 also resets quality to 0, and the row hides its quality icon.
        waitFor("count 0 and no quality", () -> "0".equals(col(main, "value")) && "0".equals(col(main, "quality")));
        assertEquals("0", text(row(m, 0), R.id.nmonet));
        assertEquals(R.drawable.q_zero, icon(m, R.id.iconQuality));
        assertEquals(View.INVISIBLE, row(m, 0).findViewById(R.id.iconQuality).getVisibility());
    }

    @Test
    public void commentKeepsLineBreaks() {
        final MainActivity main = start();
        MonetActivity m = list(main);
        // notepad_wb is the icon of a row without a comment.
        assertEquals(R.drawable.notepad_wb, icon(m, R.id.comment));
        Intent[] i = new Intent[1];
        AddCommentActivity c = edit(m, R.id.comment, AddCommentActivity.class, i);
        ((TextView) c.findViewById(R.id.e_comment)).setText("обмен\nсрочно");
        c.findViewById(R.id.com_ok).performClick();
        back(m, i[0], c);
        // A line break is stored as the marker "(%*)", so "обмен\nсрочно" becomes
        // "обмен(%*)срочно".
        waitFor("comment", () -> "обмен(%*)срочно".equals(col(main, "coment")));
        assertEquals(R.drawable.notepad, icon(m, R.id.comment));
    }

    @Test
    public void ownPriceThroughEditePrice() {
        final MainActivity main = start();
        // Own-price editing must be on for the pencil icon to open EditePrice.
        BrowseTest.sp(main).edit().putBoolean(main.getString(R.string.APP_PREFERENCES_PRICEEDITE), true).commit();
        MonetActivity m = list(main);
        assertEquals("цена: 3.9$", text(row(m, 0), R.id.price));
        // The first round sets own price 250, shown without "$"; the second types an empty price,
        // stored as "", and the row goes back to the catalogue price 3.9$.
        String[] typed = {"250", ""};
        String[] shown = {"цена: 250", "цена: 3.9$"};
        for (int k = 0; k < 2; k++) {
            Intent[] i = new Intent[1];
            EditePrice e = edit(m, R.id.iconPensil, EditePrice.class, i);
            // The editor is prefilled with the price shown: 3.9 in the first round, 250 in the
            // second.
            assertEquals(k == 0 ? "3.9" : "250", text(e.getWindow().getDecorView(), R.id.e_edite));
            ((TextView) e.findViewById(R.id.e_edite)).setText(typed[k]);
            e.findViewById(R.id.edite_ok).performClick();
            // EditePrice finishes with result code 15 when confirmed.
            assertEquals(15, shadowOf(e).getResultCode());
            back(m, i[0], e);
            final String want = typed[k];
            waitFor("own price", () -> want.equals(col(main, "myprice")));
            assertEquals(shown[k], text(row(m, 0), R.id.price));
        }
    }

    @Test
    public void varietiesStoredAsMask() {
        final MainActivity main = start();
        Calendar cal = Calendar.getInstance(); // a day pass for today
        // Today's day of the month and week of the year go under the two day-pass keys, and the
        // list then shows the varieties icon.
        prefs(main).edit().putInt(main.getString(R.string.APP_PREFERENCES_ADSDAY), cal.get(Calendar.DAY_OF_MONTH))
                .putInt(main.getString(R.string.APP_PREFERENCES_ADSMONTH), cal.get(Calendar.WEEK_OF_YEAR)).commit();
        MonetActivity m = list(main);
        assertEquals(View.VISIBLE, row(m, 0).findViewById(R.id.iconraznovid).getVisibility());
        Intent[] i = new Intent[1];
        RaznovidActivity r = edit(m, R.id.iconraznovid, RaznovidActivity.class, i);
        assertEquals(752, i[0].getIntExtra("an.osintsev.bonrus.id_monet", -1));
        ListView lv = r.findViewById(R.id.gvMonet);
        // The varieties load in the background, so the adapter appears only after a wait.
        waitFor("varieties", () -> lv.getAdapter() != null);
        assertEquals(3, lv.getAdapter().getCount()); // the entries of category 752 in razn.xml
        View entry = lv.getAdapter().getView(1, null, lv);
        // Ticking entry 1 sets bit 1 of the mask, which gives 2.
        entry.findViewById(R.id.checkRaznovid).performClick();

        // The reverse image of entry 1 opens FullImg with the file "752_2r.jpg" under the
        // varieties image address.
        entry.findViewById(R.id.iconrevers).performClick();
        Intent img = shadowOf(r).getNextStartedActivity();
        String url = r.getString(R.string.imagerazn) + "752_2r.jpg";
        FullImg full = Robolectric.buildActivity(FullImg.class, img).setup().get();
        // FullImg's content view holds the WebView as its first child.
        WebView web = (WebView) ((ViewGroup) full.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // Going back stores the mask and finishes the screen.
        r.onBackPressed();
        back(m, i[0], r);
        waitFor("mask", () -> "2".equals(col(main, "myhttp")));
        edit(m, R.id.iconraznovid, RaznovidActivity.class, i);
        // Opening the varieties again passes the stored mask 2 back in.
        assertEquals(2, i[0].getIntExtra("an.osintsev.bonrus.raznovid", -1));
    }

    @Test
    public void buyIconOpensSearchLink() {
        MainActivity main = start();
        MonetActivity m = list(main);
        // The buy icon opens a search link built from the buyhttp prefix, the banknote's
        // description and a partner parameter.
        row(m, 0).findViewById(R.id.iconbuy).performClick();
        Intent v = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, v.getAction());
        assertEquals(main.getString(R.string.buyhttp) + "банкнота 500 рублей 1993 модификация 1994&partner=PARTNER_ID",
                v.getData().toString());
    }
}
