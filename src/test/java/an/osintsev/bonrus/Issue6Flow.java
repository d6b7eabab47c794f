package an.osintsev.bonrus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** Steps a user takes, shared by the tests of issue 6 (settings, statistics, pages, about). */
final class Issue6Flow {
    private Issue6Flow() {}

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** First start: the database-location chooser is answered with its preselected choice. */
    static MainActivity startMain() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        if (chooser != null && chooser.isShowing()) {
            chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        }
        return main;
    }

    static List<String> tiles(MainActivity main) {
        GridView grid = main.findViewById(R.id.gvMain);
        MainActivity.myAdapter a = (MainActivity.myAdapter) grid.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) names.add(a.getString(i));
        return names;
    }

    static Intent tapTile(MainActivity main, String name) {
        GridView grid = main.findViewById(R.id.gvMain);
        int pos = tiles(main).indexOf(name);
        grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
        return shadowOf(main).getNextStartedActivity();
    }

    /** Taps a drawer item; returns what it started (intent and request code). */
    static ShadowActivity.IntentForResult drawer(MainActivity main, int itemId) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
        return shadowOf(main).getNextStartedActivityForResult();
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        assertNotNull("nothing started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return a;
    }

    static SettingActivity openSettings(MainActivity main) {
        ShadowActivity.IntentForResult started = drawer(main, R.id.set);
        assertEquals(10012, started.requestCode);
        return open(SettingActivity.class, started.intent);
    }

    /** Back from the settings, and MainActivity gets the result of request 10012. */
    static void leaveSettings(MainActivity main, SettingActivity set) {
        set.onBackPressed();
        shadowOf(main).receiveResult(new Intent(main, SettingActivity.class),
                shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
        idle();
    }

    /** Taps the entry with this key or title in a preference list. */
    static void tap(ListView list, PreferenceScreen screen, String keyOrTitle) {
        ListAdapter ad = screen.getRootAdapter();
        for (int i = 0; i < ad.getCount(); i++) {
            Preference p = (Preference) ad.getItem(i);
            if (keyOrTitle.equals(p.getKey()) || keyOrTitle.equals(String.valueOf(p.getTitle()))) {
                list.performItemClick(ad.getView(i, null, list), i, ad.getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no entry " + keyOrTitle);
    }

    @SuppressWarnings("deprecation")
    static void tap(SettingActivity set, String keyOrTitle) {
        tap(set.getListView(), set.getPreferenceScreen(), keyOrTitle);
    }

    /** Opens the nested "Подразделы каталога" screen and taps the given GENERAL switches. */
    @SuppressWarnings("deprecation")
    static void tapSubsections(SettingActivity set, int... general) {
        tap(set, "subsections");
        PreferenceScreen sub = (PreferenceScreen) set.findPreference("subsections");
        ListView list = sub.getDialog().findViewById(android.R.id.list);
        for (int g : general) {
            int res;
            try {
                res = R.string.class.getField("APP_PREFERENCES_GENERAL" + g).getInt(null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            tap(list, sub, set.getString(res));
        }
        sub.getDialog().dismiss();
        idle();
    }

    static ExternalDbOpenHelper db(Activity a) {
        int path = a.getSharedPreferences(a.getString(R.string.APP_PREFERENCES), 0)
                .getInt(a.getString(R.string.APP_PREFERENCES_BASE_PATH), -1);
        return path == 0 ? new ExternalDbOpenHelper(a, a.getString(R.string.DB_NAME))
                : new ExternalDbOpenHelper(a, a.getString(R.string.DB_NAME), 0);
    }

    static void sql(Activity a, String sql, Object... args) {
        ExternalDbOpenHelper h = db(a);
        SQLiteDatabase d = h.openDataBase();
        d.execSQL(sql, args);
        h.close();
    }

    static View findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }
}
