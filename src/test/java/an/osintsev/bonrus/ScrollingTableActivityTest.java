/*
 * Robolectric test of the cashier-table flow. It taps the second row of TableListKas and checks
 * that the started intent targets ScrollingTableActivity with id_general 1. It builds that
 * activity from the same intent, ticks one checkbox, destroys it and builds it again. The tick
 * must come back and must show up in the FAVORITES_1923_1 string set. A second intent with id 3
 * then checks that each issue keeps its own ticks.
 */
package an.osintsev.bonrus;

import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7, cashier tables: TableListKas → ScrollingTableActivity; a tick survives a restart. */
@RunWith(RobolectricTestRunner.class)
public class ScrollingTableActivityTest {

    /**
     * Collects CheckBox cells row by row and left to right, so an index such as 2 means the third
     * box in reading order. Every child of tableKassir is cast to TableRow, so any other child
     * type would throw ClassCastException. Cells that are not checkboxes are skipped.
     */
    private static List<CheckBox> boxes(ScrollingTableActivity a) {
        List<CheckBox> r = new ArrayList<CheckBox>();
        TableLayout table = a.findViewById(R.id.tableKassir);
        for (int i = 0; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            for (int k = 0; k < row.getChildCount(); k++)
                if (row.getChildAt(k) instanceof CheckBox) r.add((CheckBox) row.getChildAt(k));
        }
        return r;
    }

    @Test
    public void tickInCashierTablePersistsAcrossRestart() {
        Context ctx = RuntimeEnvironment.getApplication();
        TableListKas list = Robolectric.buildActivity(TableListKas.class).setup().get();
        ListView lv = list.findViewById(R.id.listTable);
        // Position 1 and id 1 go to the click listener; the next assertions expect that 1 back as
        // the id_general extra.
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(ScrollingTableActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("an.osintsev.bonrus.TableKas.id_general", -1));

        ActivityController<ScrollingTableActivity> c = Robolectric.buildActivity(ScrollingTableActivity.class, started).setup();
        TableLayout table = c.get().findViewById(R.id.tableKassir);
        String[] nominal = ctx.getResources().getStringArray(R.array.kas_nominal_1);
        // The table needs one child per kas_nominal_1 entry plus one more; for example, 5 nominals
        // give 6 children.
        assertEquals(nominal.length + 1, table.getChildCount());
        int issued = 0;
        // Each character other than '0' in a kas_sign_1 entry counts as one issued checkbox; for
        // example, "1100" adds 2 and "0000" adds 0.
        for (String s : ctx.getResources().getStringArray(R.array.kas_sign_1))
            issued += s.replace("0", "").length();
        List<CheckBox> b = boxes(c.get());
        assertEquals(issued, b.size());
        assertFalse(b.get(2).isChecked());
        b.get(2).performClick();
        assertTrue(b.get(2).isChecked());
        // Running the lifecycle down to destroy gives the activity its pause and stop callbacks
        // before a fresh instance is built from the same intent.
        c.pause().stop().destroy();

        ActivityController<ScrollingTableActivity> again = Robolectric.buildActivity(ScrollingTableActivity.class, started).setup();
        List<CheckBox> b2 = boxes(again.get());
        // After the restart only index 2 may be checked; every other box must come back unchecked.
        for (int i = 0; i < b2.size(); i++) assertEquals(i == 2, b2.get(i).isChecked());
        // The set holds the box's tag, so the tag is the key under which a tick is stored.
        assertTrue(HomeDriver.prefs(ctx).getStringSet(MyCode.FAVORITES_1923_1, null).contains(b2.get(2).getTag()));
        // Another issue keeps its own ticks.
        Intent other = new Intent(ctx, ScrollingTableActivity.class).putExtra("an.osintsev.bonrus.TableKas.id_general", 3);
        // Issue 3's table is built fresh, so any checked box here would mean ticks leak from one
        // issue to another.
        for (CheckBox cb : boxes(Robolectric.buildActivity(ScrollingTableActivity.class, other).setup().get()))
            assertFalse(cb.isChecked());
    }
}
