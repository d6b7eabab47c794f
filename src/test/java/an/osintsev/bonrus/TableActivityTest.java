/*
 * Tests the summary tables of section 4. openTable taps a TableList row, expects id_realgeneral 4
 * and opens TableActivity, whose body rows are compared with counts taken from monets joined to
 * subgeneral. One test follows a row tap into AddActivity and back, checking that the count and
 * comment land both in monets and in column 3. One exports through SaveActivity and reads the .xls
 * back with jxl. One sets the text size and table type in SettingTableActivity and checks which
 * rows show. setUp makes AsyncTasks run in place and creates the catalogue before each test.
 */
package an.osintsev.bonrus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.preference.ListPreference;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import jxl.Sheet;
import jxl.Workbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7, summary tables: TableList → TableActivity, AddActivity edits, SaveActivity export, settings. */
@RunWith(RobolectricTestRunner.class)
public class TableActivityTest {
    /**
     * Shared FROM and WHERE for section 4; callers append "and ..." conditions or an order clause
     * to it.
     */
    private static final String SECTION = " from monets INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id where subgeneral.id_general=4";
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        // AsyncTasks run in place; their onPostExecute waits on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The catalogue is created before any activity is built, so TableList and TableActivity
        // find a filled database.
        ctx = RuntimeEnvironment.getApplication();
        // The catalogue as MainActivity's first run creates it (default location: external files).
        new ExternalDbOpenHelper(ctx, ctx.getString(R.string.DB_NAME), 0).updateDataBase();
    }

    private int queryInt(String sql) {
        // parseInt turns HomeDriver.q's text answer into a number and throws if the query gives
        // anything else.
        return Integer.parseInt(HomeDriver.q(ctx, sql));
    }

    /** Opens TableList, taps row `position` (0 = Российская империя, section 4) and opens what it starts. */
    private TableActivity openTable(int position) {
        TableList list = Robolectric.buildActivity(TableList.class).setup().get();
        ListView lv = list.findViewById(R.id.listTable);
        // The position also serves as the row id passed to the click listener.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(4, started.getIntExtra("an.osintsev.bonrus.Table.id_realgeneral", -1));
        return HomeDriver.open(TableActivity.class, started);
    }

    private static String cell(TableLayout body, int row, int col) {
        // Both casts assume each body row is a TableRow of TextViews; column 3 holds the held
        // count.
        return ((TextView) ((TableRow) body.getChildAt(row)).getChildAt(col)).getText().toString();
    }

    @Test
    public void rowListsSectionAndAddActivityResultLandsInMonets() {
        TableActivity t = openTable(0);
        TableLayout body = t.findViewById(R.id.tableShowBody);
        int total = queryInt("select count(*)" + SECTION);
        assertTrue(total > 0);
        // With the settings untouched, every section banknote gets one body row.
        assertEquals(total, body.getChildCount());

        // Tap the first banknote: AddActivity gets its extras.
        body.getChildAt(0).performClick();
        Intent add = shadowOf(t).getNextStartedActivity();
        int id = add.getIntExtra("an.osintsev.bonrus.id_monet", -1);
        int before = queryInt("select value from monets where _id=" + id);
        // The kol_monet extra carries the current value, and column 3 of the first row shows the
        // same number.
        assertEquals(before, add.getIntExtra("an.osintsev.bonrus.kol_monet", -1));
        assertEquals(cell(body, 0, 3), Integer.toString(before));

        // The user adds one and presses OK; the answer goes back to the table.
        AddActivity a = HomeDriver.open(AddActivity.class, add);
        // Its info button ("Подробнее") opens the banknote's detail screen.
        ArrayList<View> info = new ArrayList<View>();
        // The info button is found by its visible text rather than by an id.
        a.getWindow().getDecorView().findViewsWithText(info, "Подробнее", View.FIND_VIEWS_WITH_TEXT);
        info.get(0).performClick();
        Intent full = shadowOf(a).getNextStartedActivity();
        assertEquals(FullMonetActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(id, full.getIntExtra("an.osintsev.bonrus.id_monet", -1));
        assertEquals(4, full.getIntExtra("an.osintsev.bonrus.id_general", -1));
        // R.id.right adds one to the count, as the later checks for before + 1 show.
        a.findViewById(R.id.right).performClick();
        ((TextView) a.findViewById(R.id.e_comment)).setText("из таблицы");
        a.findViewById(R.id.ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // back hands AddActivity's RESULT_OK to the table, which must write to monets and refresh
        // its body.
        HomeDriver.back(t, add, a);

        assertEquals(before + 1, queryInt("select value from monets where _id=" + id));
        assertEquals(1, queryInt("select count(*) from monets where coment='из таблицы' and _id=" + id));
        // The body is looked up again because the table may rebuild its rows after the result.
        assertEquals(Integer.toString(before + 1), cell((TableLayout) t.findViewById(R.id.tableShowBody), 0, 3));
    }

    @Test
    public void exportWritesXlsThatJxlReadsBack() throws Exception {
        TableActivity t = openTable(0);
        TableLayout body = t.findViewById(R.id.tableShowBody);
        assertTrue(shadowOf(t).clickMenuItem(R.id.tableexcel));
        Intent save = shadowOf(t).getNextStartedActivity();
        SaveActivity s = HomeDriver.open(SaveActivity.class, save);
        ((EditText) s.findViewById(R.id.e_file)).setText("svodnaya");
        s.findViewById(R.id.oksave).performClick();
        // SaveActivity reports the target folder in its result. Any old svodnaya.xls is deleted
        // before the result reaches the table, so exists() proves a new write.
        Intent result = shadowOf(s).getResultIntent();
        File dir = new File(result.getStringExtra("an.osintsev.bonrus.path"));
        new File(dir, "svodnaya.xls").delete();
        HomeDriver.back(t, save, s);

        File xls = new File(dir, "svodnaya.xls");
        assertTrue(xls.exists());
        assertEquals(ctx.getString(R.string.msg_excelsave), ShadowToast.getTextOfLatestToast());
        Workbook wb = Workbook.getWorkbook(xls);
        Sheet sheet = wb.getSheet(0);
        // The sheet has one row per body row plus a header row, with "Название" in the first cell.
        assertEquals(body.getChildCount() + 1, sheet.getRows());
        assertEquals("Название", sheet.getCell(0, 0).getContents());
        assertEquals(cell(body, 0, 0), sheet.getCell(0, 1).getContents());
        // getCell takes the column first, so (3, 1) is the count in the first data row.
        assertEquals(cell(body, 0, 3), sheet.getCell(3, 1).getContents());
        wb.close();
    }

    @Test
    public void tableTypeAndTextSizeFromSettingTableActivity() {
        // Marks the first section banknote as held, so both table types below have rows to show.
        HomeDriver.exec(ctx, "update monets set value=2 where _id=(select monets._id" + SECTION + " order by monets._id limit 1)");
        int held = queryInt("select count(*)" + SECTION + " and monets.value>0");
        int notHeld = queryInt("select count(*)" + SECTION + " and monets.value=0");
        assertTrue(held > 0 && notHeld > 0);

        // TableList's menu opens the table settings; the user picks 14 sp (index 5) and "held".
        TableList list = Robolectric.buildActivity(TableList.class).setup().get();
        assertTrue(shadowOf(list).clickMenuItem(R.id.set2));
        SettingTableActivity st = HomeDriver.open(SettingTableActivity.class, shadowOf(list).getNextStartedActivity());
        ((ListPreference) st.findPreference(ctx.getString(R.string.APP_PREFERENCES_SIZE_TEXT))).setValue("5");
        ListPreference type = (ListPreference) st.findPreference(ctx.getString(R.string.APP_PREFERENCES_TYPESHOWTABLE));
        type.setValue("1");

        TableLayout body = openTable(0).findViewById(R.id.tableShowBody);
        assertEquals(held, body.getChildCount());
        TextView first = (TextView) ((TableRow) body.getChildAt(0)).getChildAt(0);
        // The expected size in pixels for 14 sp at the test display's density.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, ctx.getResources().getDisplayMetrics());
        assertEquals(px, first.getTextSize(), 0.01);
        // A held banknote's row is marked (bold on the table_have background).
        assertEquals(Typeface.DEFAULT_BOLD, first.getTypeface());
        // Type 1 keeps only held rows, so no count cell may read "0".
        for (int i = 0; i < held; i++) assertTrue(!cell(body, i, 3).equals("0"));

        // Type 2 keeps only rows that are not held; each reopened table reads the type again.
        type.setValue("2");
        body = openTable(0).findViewById(R.id.tableShowBody);
        assertEquals(notHeld, body.getChildCount());
        for (int i = 0; i < notHeld; i++) assertEquals("0", cell(body, i, 3));
    }
}
