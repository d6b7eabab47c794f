/*
 * Opens the detail screens for banknote 752 and compares their label/value list with columns read
 * from monets by SQL. FullMonetActivity is reached by tapping the first row's icon in
 * HoldingsTest's list; OldFullMonetActivity is built directly with the id_monet extra. shown
 * collects every adapter row's text and expected builds the same sequence, so one equality covers
 * order, labels and values. Further checks cover the full-image screen, the link button's
 * visibility and the rouble price in the list and the detail.
 */
package an.osintsev.bonrus;

import static an.osintsev.bonrus.BrowseTest.open;
import static an.osintsev.bonrus.BrowseTest.row;
import static an.osintsev.bonrus.BrowseTest.text;
import static an.osintsev.bonrus.HomeDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 4: FullMonetActivity (+ Fullimage) from the list, OldFullMonetActivity with its extra. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    /**
     * Each label and each value is its own adapter row, so the list alternates label, value.
     */
    static List<String> shown(Activity a) {
        ListView lv = a.findViewById(R.id.GridMonet);
        List<String> r = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) r.add(text(lv.getAdapter().getView(i, null, lv), R.id.StrText));
        return r;
    }

    /** The rows of banknote 752 as read from monets, then the base and the own price. */
    static List<String> expected(Activity a, String... prices) {
        // label and column are parallel: index i pairs a label with the monets column shown under
        // it.
        String[] label = {"Название банкноты", "Год", "Особенность", "Размер банкноты,мм", "Введена в обращение",
                "Выведена из обращения", "Номер по Краузе", "Информация"};
        String[] column = {"name", "year", "dvor", "size", "date_vipusk", "date_vivod", "krauze", "info"};
        List<String> r = new ArrayList<>();
        // Adds the label, then that column's value for _id 752.
        for (int i = 0; i < label.length; i++) r.addAll(Arrays.asList(label[i], q(a, "select " + column[i] + " from monets where _id=752")));
        // The price rows come last, as label/value pairs given by the caller.
        r.addAll(Arrays.asList(prices));
        return r;
    }

    static FullMonetActivity fromList(MainActivity main) {
        // The detail started from the first row must carry id_general 19.
        MonetActivity m = HoldingsTest.list(main);
        row(m, 0).findViewById(R.id.iconmonet).performClick();
        Intent i = shadowOf(m).getNextStartedActivity();
        assertEquals(FullMonetActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(19, i.getIntExtra("an.osintsev.bonrus.id_general", -1));
        return open(FullMonetActivity.class, i, R.id.GridMonet);
    }

    @Test
    public void detailRowsAndFullImage() {
        MainActivity main = start();
        // An own price of 250 adds the "Моя цена" pair after the base price.
        exec(main, "update monets set myprice='250' where _id=752");
        FullMonetActivity f = fromList(main);
        assertEquals(expected(main, "Цена базовая(UNC),USD", "3.9", "Моя цена", "250"), shown(f));
        assertNotNull(((ImageView) f.findViewById(R.id.icon_pic)).getDrawable());
        assertEquals(View.VISIBLE, f.findViewById(R.id.butfull).getVisibility());
        assertEquals(View.INVISIBLE, f.findViewById(R.id.buthave).getVisibility()); // no signed-in user
        assertEquals(View.INVISIBLE, f.findViewById(R.id.butwant).getVisibility());
        assertEquals(View.GONE, f.findViewById(R.id.butbyimonet).getVisibility());

        // Tapping the picture starts Fullimage with the str_avers extra checked below; the close
        // button finishes it.
        f.findViewById(R.id.icon_pic).performClick();
        Intent i = shadowOf(f).getNextStartedActivity();
        assertEquals("1993_50_500", i.getStringExtra("an.osintsev.bonrus.str_avers"));
        Fullimage img = Robolectric.buildActivity(Fullimage.class, i).setup().get();
        assertNotNull(((ImageView) img.findViewById(R.id.fullimage)).getDrawable());
        img.findViewById(R.id.butclose).performClick();
        assertTrue(img.isFinishing());
    }

    @Test
    public void oldDetailShowsSameRows() {
        MainActivity main = start();
        exec(main, "update monets set myprice='250' where _id=752");
        OldFullMonetActivity o = open(OldFullMonetActivity.class,
                new Intent(main, OldFullMonetActivity.class).putExtra("an.osintsev.bonrus.id_monet", 752), R.id.GridMonet);
        assertEquals(expected(main, "Цена базовая(UNC),USD", "3.9", "Моя цена", "250"), shown(o));
        assertEquals(View.VISIBLE, o.findViewById(R.id.butfull).getVisibility());
    }

    /** A banknote without a link to its photo: both detail screens hide the link button. */
    @Test
    public void noLinkNoLinkButton() {
        MainActivity main = start();
        // With http NULL both screens hide butfull, and with no own price only the base price pair
        // follows the column rows.
        exec(main, "update monets set http=NULL where _id=752");
        Activity[] screens = {fromList(main), open(OldFullMonetActivity.class,
                new Intent(main, OldFullMonetActivity.class).putExtra("an.osintsev.bonrus.id_monet", 752), R.id.GridMonet)};
        for (Activity a : screens) {
            assertEquals(a.getLocalClassName(), View.GONE, a.findViewById(R.id.butfull).getVisibility());
            assertEquals(expected(main, "Цена базовая(UNC),USD", "3.9"), shown(a));
        }
    }

    /** 3.9 USD at 62.5 roubles is 243.75, shown rounded in roubles; the list and the detail agree. */
    @Test
    public void priceInUsdOrRoubles() {
        MainActivity main = start();
        MonetActivity m = HoldingsTest.list(main);
        assertEquals("цена: 3.9$", text(row(m, 0), R.id.price));
        BrowseTest.sp(main).edit().putBoolean(main.getString(R.string.APP_PREFERENCES_PRICERUB), true).commit();
        // 3.9 × 60 = 234.
        assertEquals("цена: 234", text(row(HoldingsTest.list(main), 0), R.id.price)); // default rate, kyrs 60
        prefs(main).edit().putString(main.getString(R.string.APP_PREFERENCES_APP_PREFERENCES_PRICERUBVALUE), "62.5").commit();
        // 3.9 × 62.5 = 243.75, shown rounded as 244.
        assertEquals("цена: 244", text(row(HoldingsTest.list(main), 0), R.id.price));
        // In roubles the detail shows a different base-price label with the same rounded 244, and
        // no own price row.
        assertEquals(expected(main, "Цена базовая(UNC)(в своей валюте)", "244"), shown(fromList(main)));
    }
}
