package an.osintsev.bonrus;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

/**
 * Settings of the app (drawer item "set", Setting_REQUEST_CODE of MainActivity): the tiles and sections
 * shown, the list options and the three list choices, kept in the default preferences. The
 * entries for the rate (ValueEdit), the collection totals and the Drive backup are intents in
 * R.xml.settings.
 */
public class SettingActivity extends PreferenceActivity implements OnSharedPreferenceChangeListener {
    private ListPreference TSelect = null;
    private ListPreference TSort = null;
    private ListPreference TCount = null;
    SharedPreferences sp;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        setTitle("Настройки");
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        TSelect = (ListPreference) findPreference(getString(R.string.APP_PREFERENCES_TYPESELECTMONEY));
        TSort = (ListPreference) findPreference(getString(R.string.APP_PREFERENCES_TYPESORTMONEY));
        TCount = (ListPreference) findPreference(getString(R.string.APP_PREFERENCES_COUNT_COLLECTION));
        setSummary();
        sp.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * The list summaries show the stored choice; the values are digit strings, "0" when unset.
     */
    private void setSummary() {
        TSelect.setSummary(getResources().getStringArray(R.array.monet_style)[Integer.parseInt(
                sp.getString(getString(R.string.APP_PREFERENCES_TYPESELECTMONEY), "0"))]);
        TSort.setSummary(getResources().getStringArray(R.array.settings_sort_names)[Integer.parseInt(
                sp.getString(getString(R.string.APP_PREFERENCES_TYPESORTMONEY), "0"))]);
        TCount.setSummary(getResources().getStringArray(R.array.settings_count_names)[Integer.parseInt(
                sp.getString(getString(R.string.APP_PREFERENCES_COUNT_COLLECTION), "0"))]);
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        setSummary();
    }

    @SuppressLint("InlinedApi")
    @SuppressWarnings({"all"})
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        super.onPreferenceTreeClick(preferenceScreen, preference);
        // A nested PreferenceScreen opens in its own dialog, which gets a copy of this window's
        // background.
        if (preference != null && preference instanceof PreferenceScreen) {
            if (((PreferenceScreen) preference).getDialog() != null) {
                ((PreferenceScreen) preference).getDialog().getWindow().getDecorView().setBackgroundDrawable(this.getWindow().getDecorView().getBackground().getConstantState().newDrawable());
            }
        }
        // Not consumed, so entries with an <intent> start their screen.
        return false;
    }

    @Override
    protected void onDestroy() {
        sp.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // MainActivity re-reads the tiles for Setting_REQUEST_CODE whatever the result.
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }
}
