package an.osintsev.bonrus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Drives the app's screens as a user would: start the home screen, tap tiles and dialog buttons. */
final class HomeDriver {
    interface Cond {
        boolean ok() throws Exception;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background work (AsyncTask) run and its results reach the main thread. */
    static void waitFor(String what, Cond c) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (true) {
                idle();
                if (c.ok()) return;
                if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static SharedPreferences prefs(Context c) {
        return c.getSharedPreferences(c.getString(R.string.APP_PREFERENCES), Context.MODE_PRIVATE);
    }

    /** Dialogs shown since index "from" of the shown-dialog list. */
    static AlertDialog dialogSince(int from) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= from; i--)
            if (shown.get(i).isShowing() && shown.get(i) instanceof AlertDialog
                    && !(shown.get(i) instanceof android.app.ProgressDialog)) return (AlertDialog) shown.get(i);
        return null;
    }

    static void press(AlertDialog d, int which) {
        assertTrue(d.getButton(which).performClick());
        idle();
    }

    /** Starts MainActivity, picks the offered database location if asked, waits for the tiles. */
    static MainActivity start() {
        int before = ShadowDialog.getShownDialogs().size();
        ActivityController<MainActivity> ctl = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity a = ctl.get();
        idle();
        AlertDialog chooser = dialogSince(before);
        if (chooser != null && chooser.getButton(AlertDialog.BUTTON_POSITIVE) != null
                && chooser.getListView() != null) press(chooser, AlertDialog.BUTTON_POSITIVE);
        final GridView grid = a.findViewById(R.id.gvMain);
        waitFor("the home screen's tiles", () -> grid.getAdapter() != null);
        return a;
    }

    static List<String> tiles(MainActivity a) {
        MainActivity.myAdapter ad = (MainActivity.myAdapter) ((GridView) a.findViewById(R.id.gvMain)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < ad.getCount(); i++) names.add(ad.getString(i));
        return names;
    }

    static int tile(MainActivity a, String name) {
        return tiles(a).indexOf(name);
    }

    static void tap(MainActivity a, String name) {
        int p = tile(a, name);
        assertTrue("tile " + name, p >= 0);
        GridView grid = a.findViewById(R.id.gvMain);
        grid.performItemClick(null, p, p);
        idle();
    }

    /** Builds the screen an intent starts, checked by class. */
    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        assertNotNull("nothing started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return a;
    }

    /** The activity the screen started for a result, checked by class and request code. */
    static Intent started(Activity from, Class<?> cls, int request) {
        ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
        assertTrue("nothing started for " + cls.getSimpleName(), r != null);
        assertEquals(cls.getName(), r.intent.getComponent().getClassName());
        assertEquals(request, r.requestCode);
        return r.intent;
    }

    /** Hands a finished screen's result back to the screen that started it. */
    static void back(Activity from, Intent started, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(from).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    /** The latest activity started (for a result or not); older ones are let go. */
    static String last(Activity from) {
        Intent latest = shadowOf(from).getNextStartedActivity();
        while (shadowOf(from).getNextStartedActivity() != null) ;
        assertTrue("nothing started", latest != null);
        return latest.getComponent() != null ? latest.getComponent().getClassName() : latest.getAction();
    }

    static boolean pro(MainActivity a) {
        return a.getTitle().toString().endsWith(" (pro-версия)");
    }

    /** The catalogue file the app uses (APP_PREFERENCES_BASE_PATH), opened directly. */
    static SQLiteDatabase db(Context c) {
        String name = c.getString(R.string.DB_NAME);
        File f = prefs(c).getInt(c.getString(R.string.APP_PREFERENCES_BASE_PATH), -1) == 0
                ? c.getDatabasePath(name) : new File(c.getExternalFilesDir(null), name);
        return SQLiteDatabase.openDatabase(f.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    /** The first row of a query on that file (null when there is none). */
    static String[] row(Context c, String sql, Object... args) {
        String[] a = new String[args.length];
        for (int i = 0; i < a.length; i++) a[i] = String.valueOf(args[i]);
        SQLiteDatabase d = db(c);
        Cursor cur = d.rawQuery(sql, a);
        String[] r = null;
        if (cur.moveToFirst()) {
            r = new String[cur.getColumnCount()];
            for (int i = 0; i < r.length; i++) r[i] = cur.getString(i);
        }
        cur.close();
        d.close();
        return r;
    }

    /** Its first column. */
    static String q(Context c, String sql, Object... args) {
        String[] r = row(c, sql, args);
        return r == null ? null : r[0];
    }

    static void exec(Context c, String sql, Object... args) {
        SQLiteDatabase d = db(c);
        d.execSQL(sql, args);
        d.close();
    }

    /** The first view of a class in a tree, with the given text when one is given. */
    static <T extends View> T first(View v, Class<T> cls, String text) {
        if (cls.isInstance(v) && (text == null || ((TextView) v).getText().toString().equals(text))) return cls.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = first(((ViewGroup) v).getChildAt(i), cls, text);
                if (t != null) return t;
            }
        return null;
    }
}
