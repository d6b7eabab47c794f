/*
 * Runs the cold start as the launcher would. SplashActivity must start MainActivity and finish,
 * and MainActivity's first run shows a chooser for the database location. Accepting the
 * preselected choice creates the catalogue at that location, and the test checks that monets there
 * has rows. It then checks the title, the tiles and five visible drawer items, and prints title,
 * tiles and menu. Finally it draws the window at 480 by 800 into target/home.png.
 */
package an.osintsev.bonrus;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start job as the launcher runs it: SplashActivity hands on to MainActivity, the first start
 * asks where the catalogue goes, the catalogue is created there and the tiles appear. It also is
 * the README's start command: it prints what the home screen shows and saves target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensHomeScreenWithNewCatalogue() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Counting the dialogs shown so far lets dialogSince pick only a dialog that MainActivity
        // opened.
        int before = ShadowDialog.getShownDialogs().size();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        HomeDriver.idle();
        AlertDialog chooser = HomeDriver.dialogSince(before);
        assertNotNull("database-location chooser", chooser);
        // The preselected item is accepted as it is, so the test follows whatever default the
        // chooser checks.
        int choice = chooser.getListView().getCheckedItemPosition();
        String place = (String) chooser.getListView().getItemAtPosition(choice);
        System.out.println("Диалог: " + main.getString(R.string.base_path) + " -> " + place);
        HomeDriver.press(chooser, AlertDialog.BUTTON_POSITIVE);
        final GridView grid = main.findViewById(R.id.gvMain);
        // The adapter is polled, not read at once, because the tiles appear only after the
        // catalogue is ready.
        HomeDriver.waitFor("tiles", () -> grid.getAdapter() != null);

        // The internal choice maps to the app's database path; any other choice maps to the
        // external files folder. Both use DB_NAME.
        File db = place.equals(main.getString(R.string.internal))
                ? main.getDatabasePath(main.getString(R.string.DB_NAME))
                : new File(main.getExternalFilesDir(null), main.getString(R.string.DB_NAME));
        // Opening read-only lets the test count rows without changing the file.
        SQLiteDatabase sql = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = sql.rawQuery("select count(*) from monets", null);
        c.moveToFirst();
        assertTrue("catalogue rows", c.getInt(0) > 0);
        c.close();
        sql.close();

        assertEquals(main.getString(R.string.app_name), main.getTitle().toString());
        List<String> tiles = HomeDriver.tiles(main);
        assertTrue(tiles.contains("Российская Империя"));
        assertTrue(tiles.contains("Полная версия"));
        assertTrue(tiles.contains("Полная версия на день"));

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        HomeDriver.idle();
        Menu items = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        List<String> drawerItems = new ArrayList<>();
        for (int i = 0; i < items.size(); i++)
            if (items.getItem(i).isVisible()) drawerItems.add(items.getItem(i).getTitle().toString());
        // Only visible items count; hidden menu entries are left out.
        assertEquals(5, drawerItems.size());
        drawer.closeDrawer(GravityCompat.START);
        HomeDriver.idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        System.out.println("Экран: " + main.getTitle());
        System.out.println("Плитки: " + tiles);
        System.out.println("Меню: " + drawerItems);
        View screen = main.getWindow().getDecorView();
        // Measuring and laying out at exactly 480 by 800 gives the decor view the bitmap's size
        // before it is drawn.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap png = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(png));
        // The path is relative to the working directory, and mkdirs creates target if it is
        // missing.
        File out = new File(System.getProperty("user.dir"), "target/home.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value 100 has no effect.
            png.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Снимок экрана: " + out);
    }
}
