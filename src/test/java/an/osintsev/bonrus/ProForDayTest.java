/*
 * Tests the one-day full version earned by watching ads in AdsShow. A first visit shows a consent
 * dialog whose neutral button stores consent; reklama_video and reklama_table reach 2 once loaded,
 * the video click moves reklama_video to 3, and the table click finishes the activity. The pass is
 * stored as today's week of year under the ADSMONTH key and day of month under ADSDAY, and the
 * home screen counts as pro only when both match today. Without a pass, the РСФСР and СССР tiles
 * show a lock dialog leading to the full version, to ads or to nothing.
 */
package an.osintsev.bonrus;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProForDayTest {

    @Test
    public void watchingBothAdsGivesTheDayPass() {
        MainActivity home = HomeDriver.start();
        assertFalse(HomeDriver.pro(home));
        HomeDriver.tap(home, "Полная версия на день");
        // The tile must start AdsShow for result with request code 10013; the intent is reused
        // twice below.
        Intent i = HomeDriver.started(home, AdsShow.class, 10013);

        int before = ShadowDialog.getShownDialogs().size();
        final AdsShow ads = Robolectric.buildActivity(AdsShow.class, i).setup().get();
        AlertDialog consent = HomeDriver.dialogSince(before);
        assertTrue("consent dialog on the first visit", consent != null);
        HomeDriver.press(consent, AlertDialog.BUTTON_NEUTRAL);
        SharedPreferences p = HomeDriver.prefs(ads);
        assertTrue(p.getBoolean(ads.getString(R.string.APP_SHOW_APPLY_ADS), false));
        assertTrue(p.getBoolean(ads.getString(R.string.APP_Consent_Request), false));

        // 2 means an ad is loaded; both must be loaded before either button is clicked.
        HomeDriver.waitFor("both ads loaded", () -> ads.reklama_video == 2 && ads.reklama_table == 2);
        assertTrue(ads.findViewById(R.id.video).performClick());
        HomeDriver.idle();
        // The video's reward alone doesn't finish the screen; the second ad is still owed.
        assertEquals("the video earned its reward", 3, ads.reklama_video);
        assertFalse(ads.isFinishing());
        assertTrue(ads.findViewById(R.id.table).performClick());
        HomeDriver.idle();
        assertTrue(ads.isFinishing());

        Calendar c = Calendar.getInstance();
        // The key named ADSMONTH holds the week of year, not the month.
        assertEquals(c.get(Calendar.WEEK_OF_YEAR), p.getInt(ads.getString(R.string.APP_PREFERENCES_ADSMONTH), 0));
        assertEquals(c.get(Calendar.DAY_OF_MONTH), p.getInt(ads.getString(R.string.APP_PREFERENCES_ADSDAY), 0));
        // The day pass leaves the bought full-version flag unset.
        assertFalse(p.getBoolean(ads.getString(R.string.APP_PREFERENCES_TYPEMOZG), false));

        // Returning the result lets the home screen rebuild as pro.
        HomeDriver.back(home, i, ads);
        assertTrue(HomeDriver.pro(home));
        // tile returns -1 when no tile has this text.
        assertEquals(-1, HomeDriver.tile(home, "Полная версия на день"));
        assertTrue("the full version is still offered", HomeDriver.tile(home, "Полная версия") >= 0);
        // With the pass both locked tiles open their screens directly.
        HomeDriver.tap(home, "РСФСР");
        assertEquals(Regular_rsfsr.class.getName(), HomeDriver.last(home));
        HomeDriver.tap(home, "СССР");
        assertEquals(Regular_sssr.class.getName(), HomeDriver.last(home));

        // a second visit asks no consent again
        before = ShadowDialog.getShownDialogs().size();
        // Same intent again; consent is already stored, so no dialog appears.
        Robolectric.buildActivity(AdsShow.class, i).setup();
        assertEquals(null, HomeDriver.dialogSince(before));
    }

    /**
     * Stores a pass for the given week and day, starts a fresh home screen, and requires both pro
     * and the day-pass tile gone.
     */
    private static boolean proWith(int week, int day) {
        HomeDriver.prefs(RuntimeEnvironment.getApplication()).edit()
                .putInt(string(R.string.APP_PREFERENCES_ADSMONTH), week)
                .putInt(string(R.string.APP_PREFERENCES_ADSDAY), day).commit();
        MainActivity probe = HomeDriver.start();
        return HomeDriver.pro(probe) && HomeDriver.tile(probe, "Полная версия на день") == -1;
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void dayPassHoldsOnlyWhenWeekAndDayBothMatch() {
        Calendar c = Calendar.getInstance();
        int week = c.get(Calendar.WEEK_OF_YEAR), day = c.get(Calendar.DAY_OF_MONTH);
        assertTrue(proWith(week, day));
        // day % 28 + 1 is never today's day, e.g. 28 gives 1 and 31 gives 4.
        assertFalse("another day of the month", proWith(week, day % 28 + 1));
        // week % 52 + 1 likewise always differs from week, e.g. 52 gives 1 and 53 gives 2.
        assertFalse("another week", proWith(week % 52 + 1, day));
        // 0 is never a real week or day of the month.
        assertFalse("nothing stored", proWith(0, 0));
    }

    @Test
    public void lockedTilesShowTheLockDialog() {
        MainActivity home = HomeDriver.start();
        for (String locked : new String[]{"РСФСР", "СССР"}) {
            int before = ShadowDialog.getShownDialogs().size();
            HomeDriver.tap(home, locked);
            AlertDialog lock = HomeDriver.dialogSince(before);
            assertTrue("lock dialog for " + locked, lock != null);
            // The neutral button leads to FullVersion, the positive one below to AdsShow, both
            // with request code 10013.
            HomeDriver.press(lock, AlertDialog.BUTTON_NEUTRAL);
            HomeDriver.started(home, FullVersion.class, 10013);

            before = ShadowDialog.getShownDialogs().size();
            HomeDriver.tap(home, locked);
            HomeDriver.press(HomeDriver.dialogSince(before), AlertDialog.BUTTON_POSITIVE);
            HomeDriver.started(home, AdsShow.class, 10013);
        }
        HomeDriver.last(home);
        int before = ShadowDialog.getShownDialogs().size();
        HomeDriver.tap(home, "РСФСР");
        // The negative button closes the dialog without starting anything.
        HomeDriver.press(HomeDriver.dialogSince(before), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("cancel opens nothing", null, shadowOf(home).getNextStartedActivity());
    }
}
