package an.osintsev.bonrus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Steps a user takes from the drawer, shared by the settings, statistics, pages and backup tests. */
final class DrawerFlow {
    private DrawerFlow() {}

    /** HomeDriver.start with AsyncTasks run in place (MyCollection fills its table on the worker). */
    static MainActivity startMain() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return HomeDriver.start();
    }

    /** Taps a drawer item; returns what it started (intent and request code). */
    static ShadowActivity.IntentForResult drawer(MainActivity main, int itemId) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
        return shadowOf(main).getNextStartedActivityForResult();
    }

    static SettingActivity openSettings(MainActivity main) {
        ShadowActivity.IntentForResult started = drawer(main, R.id.set);
        assertEquals(10012, started.requestCode);
        return HomeDriver.open(SettingActivity.class, started.intent);
    }

    /** Back from the settings, and MainActivity gets the result of request 10012. */
    static void leaveSettings(MainActivity main, SettingActivity set) {
        set.onBackPressed();
        HomeDriver.back(main, new Intent(main, SettingActivity.class), set);
    }

    /** Taps the entry with this key or title in a preference list. */
    static void tap(ListView list, PreferenceScreen screen, String keyOrTitle) {
        ListAdapter ad = screen.getRootAdapter();
        for (int i = 0; i < ad.getCount(); i++) {
            Preference p = (Preference) ad.getItem(i);
            if (keyOrTitle.equals(p.getKey()) || keyOrTitle.equals(String.valueOf(p.getTitle()))) {
                list.performItemClick(ad.getView(i, null, list), i, ad.getItemId(i));
                HomeDriver.idle();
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
        HomeDriver.idle();
    }
}
