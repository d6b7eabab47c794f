/*
 * Shows the table settings screen from the settings_t XML and keeps the summaries of two list
 * preferences, text size and table display type, matched to their stored values. onCreate fills
 * both summaries and then registers for preference changes. Each change reruns the same lookup,
 * and onDestroy drops the registration. Stored values are index strings into the StrSize and
 * StrNameTableShow arrays. A back press returns RESULT_OK to the caller.
 */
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

public class SettingTableActivity extends PreferenceActivity implements OnSharedPreferenceChangeListener{
    /**
     * Looked up in onCreate and reused by the change listener, which relies on both having been
     * found.
     */
    private ListPreference TShowTable = null;
    private ListPreference TSize = null;
    SharedPreferences sp;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_t);
        sp = PreferenceManager.getDefaultSharedPreferences(this);

        TSize = (ListPreference) findPreference(getResources().getString(R.string.APP_PREFERENCES_SIZE_TEXT));
        // The stored value is a string index, and "-1" means unset, so with no entry the default
        // index comes from the size_text resource; a saved "2", for example, shows StrSize[2].
        int sizeIndex = Integer.parseInt(sp.getString(getString(R.string.APP_PREFERENCES_SIZE_TEXT), "-1"));
        if(sizeIndex == -1){     //если не определялось
            sizeIndex = Integer.parseInt(getResources().getString(R.string.size_text));
        }

        TSize.setSummary(getResources().getStringArray(R.array.StrSize)[sizeIndex]);
        TShowTable = (ListPreference) findPreference(getResources().getString(R.string.APP_PREFERENCES_TYPESHOWTABLE));
        // An unset display type falls back to index 0, the first name in StrNameTableShow.
        int TShowTableList =Integer.parseInt(sp.getString(getString(R.string.APP_PREFERENCES_TYPESHOWTABLE), "0"));
        TShowTable.setSummary(getResources().getStringArray(R.array.StrNameTableShow)[TShowTableList]);
        // Registered only after both summary targets are assigned, so the listener never sees a
        // null preference.
        sp.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        // Registered in onCreate, so released here.
        sp.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        int sizeIndex =Integer.parseInt(sp.getString(getString(R.string.APP_PREFERENCES_SIZE_TEXT), "-1"));
        if(sizeIndex == -1){     //если не определялось
            sizeIndex = Integer.parseInt(getResources().getString(R.string.size_text));
        }
        TSize.setSummary(getResources().getStringArray(R.array.StrSize)[sizeIndex]);
        int TShowTableList =Integer.parseInt(sp.getString(getString(R.string.APP_PREFERENCES_TYPESHOWTABLE), "0"));
        TShowTable.setSummary(getResources().getStringArray(R.array.StrNameTableShow)[TShowTableList]);
    }

    @SuppressLint("InlinedApi")
    @SuppressWarnings({"all"})
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        super.onPreferenceTreeClick(preferenceScreen, preference);
        // Nested screens open in their own dialog; copying this activity's background gives that
        // dialog the same backdrop, and newDrawable from the constant state gives the two windows
        // separate drawable instances.
        if (preference != null && preference instanceof PreferenceScreen)
        {
            if (((PreferenceScreen) preference).getDialog() != null)
            {
                ((PreferenceScreen) preference).getDialog().getWindow().getDecorView().setBackgroundDrawable(this.getWindow().getDecorView().getBackground().getConstantState().newDrawable());
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // An empty result intent with RESULT_OK lets a caller that used startActivityForResult see
        // a normal close.
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }
}
