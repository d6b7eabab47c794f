/*
 * Exercises the settings through the home screen. Each test starts MainActivity, opens
 * SettingActivity, taps preferences by their titles, leaves settings and reads the visible tiles
 * again. groupRules toggles subsection switches for four sections: a tile must disappear when its
 * whole group is off and return when one subsection is back on. Other tests check the stored types
 * of the defaults, that backup starts SaveDrive, and that setRate stores a USD rate through
 * ValueEdit while an empty entry leaves it unchanged.
 */
package an.osintsev.bonrus;

import static an.osintsev.bonrus.HomeDriver.*;
import static an.osintsev.bonrus.DrawerFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 10: the settings screen, MainActivity's tile and group rules, the USD rate. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void switchedOffTileHidesOnReturn() {
        MainActivity main = startMain();
        assertTrue(tiles(main).contains("Статьи"));
        SettingActivity set = openSettings(main);
        // The tap turns the "Статьи" switch off, and the tile is gone once settings are left.
        tap(set, set.getString(R.string.APP_PREFERENCES_BOOK));
        leaveSettings(main, set);
        assertFalse(tiles(main).contains("Статьи"));
        assertTrue(tiles(main).contains("Поиск"));
    }

    /** A section tile needs its own switch and at least one switch of its group of subsections. */
    @Test
    public void groupRules() {
        MainActivity main = startMain();
        String[] tile = {"Российская Империя", "РСФСР", "СССР", "Россия"};
        // Subsection indices for each section, in the same order as tile; the Россия group has
        // only 19 and 20.
        int[][] group = {{0, 1, 2, 3, 4, 5}, {7, 8, 9, 10, 11, 12}, {13, 14, 15, 16, 17, 18}, {19, 20}};
        for (int g = 0; g < 4; g++) {
            assertTrue(tile[g], tiles(main).contains(tile[g]));
            SettingActivity set = openSettings(main);
            // Tapping every index turns the whole group off; the next step taps only the last
            // index, for example 5 in the first group, back on.
            tapSubsections(set, group[g]);
            leaveSettings(main, set);
            assertFalse(tile[g] + " with its group off", tiles(main).contains(tile[g]));
            set = openSettings(main);
            tapSubsections(set, group[g][group[g].length - 1]);
            leaveSettings(main, set);
            assertTrue(tile[g] + " with one subsection on", tiles(main).contains(tile[g]));
        }
        // The section switch alone hides the tile too; sections without groups follow their switch.
        SettingActivity set = openSettings(main);
        // The IM switch alone now hides Российская Империя, even though one of its subsections is
        // on again. "Прочее" follows the SENNIE switch.
        tap(set, set.getString(R.string.APP_PREFERENCES_IM));
        tap(set, set.getString(R.string.APP_PREFERENCES_SENNIE));
        leaveSettings(main, set);
        assertFalse(tiles(main).contains("Российская Империя"));
        assertFalse(tiles(main).contains("Прочее"));
        assertTrue(tiles(main).contains("Временное правительство"));
    }

    /** Opening the settings stores every default with the type its readers use; backup is joined. */
    @Test
    public void defaultsHaveReadersTypes() {
        MainActivity main = startMain();
        SettingActivity set = openSettings(main);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(set);
        // getBoolean throws ClassCastException if a key holds another type, so these reads also
        // check the stored types. Each default given is the opposite of the expected value, which
        // shows the key was really written.
        assertTrue(sp.getBoolean(set.getString(R.string.APP_PREFERENCES_GENERAL20), false));
        assertTrue(sp.getBoolean(set.getString(R.string.APP_PREFERENCES_RAR), false));
        assertFalse(sp.getBoolean(set.getString(R.string.APP_PREFERENCES_PRICERUB), true));
        assertFalse(sp.getBoolean(set.getString(R.string.APP_PREFERENCES_COMMIT_CHANGE), true));
        // These list preferences store their choice as the string "0", not as an int.
        assertEquals("0", sp.getString(set.getString(R.string.APP_PREFERENCES_TYPESORTMONEY), "x"));
        assertEquals("0", sp.getString(set.getString(R.string.APP_PREFERENCES_COUNT_COLLECTION), "x"));
        assertEquals("0", sp.getString(set.getString(R.string.APP_PREFERENCES_TYPESELECTMONEY), "x"));
        tap(set, "Резервная копия");
        assertEquals(SaveDrive.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
    }

    /** The rate entry opens ValueEdit; a number is stored, an empty field keeps the old rate. */
    @Test
    public void rateEditedEmptyKeepsOld() {
        MainActivity main = startMain();
        SettingActivity set = openSettings(main);
        setRate(set, "80");
        setRate(set, "");
        // The empty entry must leave the first stored value, 80, in place.
        assertEquals("80", prefs(main).getString(main.getString(R.string.APP_PREFERENCES_APP_PREFERENCES_PRICERUBVALUE), null));
    }

    /**
     * Taps the rate entry, opens ValueEdit from the intent it started, enters the text and presses
     * OK.
     */
    static void setRate(SettingActivity set, String rate) {
        tap(set, "Курс валюты к USD");
        Intent started = shadowOf(set).getNextStartedActivity();
        ValueEdit edit = open(ValueEdit.class, started);
        ((EditText) edit.findViewById(R.id.e_edite)).setText(rate);
        edit.findViewById(R.id.edite_ok).performClick();
        // OK must finish ValueEdit even when the field is empty.
        assertTrue(edit.isFinishing());
    }
}
