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
import android.widget.GridView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Drives the app's screens as a user would: start the home screen, tap tiles and dialog buttons. */
final class HomeDriver {
    interface Cond {
        boolean ok();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background work (AsyncTask) run and its results reach the main thread. */
    static void waitFor(String what, Cond c) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            idle();
            if (c.ok()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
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
        waitFor("the home screen's tiles", new Cond() {
            public boolean ok() {
                return grid.getAdapter() != null;
            }
        });
        return a;
    }

    static int tile(MainActivity a, String name) {
        GridView grid = a.findViewById(R.id.gvMain);
        MainActivity.myAdapter ad = (MainActivity.myAdapter) grid.getAdapter();
        for (int i = 0; i < ad.getCount(); i++) if (ad.getString(i).equals(name)) return i;
        return -1;
    }

    static void tap(MainActivity a, String name) {
        int p = tile(a, name);
        assertTrue("tile " + name, p >= 0);
        GridView grid = a.findViewById(R.id.gvMain);
        grid.performItemClick(null, p, p);
        idle();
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

    /** The first column of the first row of a query on that file (null when there is none). */
    static String q(Context c, String sql, Object... args) {
        String[] a = new String[args.length];
        for (int i = 0; i < a.length; i++) a[i] = String.valueOf(args[i]);
        SQLiteDatabase d = db(c);
        Cursor cur = d.rawQuery(sql, a);
        String r = cur.moveToFirst() ? cur.getString(0) : null;
        cur.close();
        d.close();
        return r;
    }

    static void exec(Context c, String sql, Object... args) {
        SQLiteDatabase d = db(c);
        d.execSQL(sql, args);
        d.close();
    }
}
