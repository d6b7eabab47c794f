/*
 * Builds the app's start screen: a grid of section tiles, shown only after a database location has
 * been chosen and prepared. onCreate reads the stored settings (base path, mega_mozg, the ad day
 * and week, section visibility) and checks that the stored database file can still be read. It
 * then either asks the user for a location through ShowSD or starts create_base at once.
 * create_base calls updateDataBase on a helper off the UI thread, then fills listRazdel from mBool
 * and binds myAdapter to the grid. Grid positions map through listRazdel to section numbers 0–11,
 * which index mName, mThumbIds, nfThumbIds and mBool alike; onActivityResult recomputes the flags
 * when the settings or full-version screens return.
 */
package an.osintsev.bonrus;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private ExternalDbOpenHelper dbOpenHelper;
    private myAdapter mAdapter;
    /**
     * Tile icons for sections 0–11, in the same order as mName and mBool; myAdapter uses this
     * array while mozg is true.
     */
    private Integer[] mThumbIds = {R.drawable.imperia,R.drawable.vrem,R.drawable.rsfsr,
            R.drawable.sssr,R.drawable.rf,R.drawable.sennie,R.drawable.find, R.drawable.table,
            R.drawable.table_kas, R.drawable.book, R.drawable.fullver, R.drawable.admob};
    /**
     * Same twelve positions as mThumbIds except indices 2 and 3, which use the wb variants; used
     * while mozg is false, and these are the two sections the click listener gates.
     */
    private Integer[] nfThumbIds = {R.drawable.imperia, R.drawable.vrem,R.drawable.rsfsrwb,
            R.drawable.sssrwb,R.drawable.rf,R.drawable.sennie,R.drawable.find, R.drawable.table,
            R.drawable.table_kas, R.drawable.book, R.drawable.fullver, R.drawable.admob};
    /**
     * Section titles indexed by section number; read through myAdapter.getString as
     * mName[listRazdel.get(position)].
     */
    String[] mName = {"Российская Империя", "Временное правительство", "РСФСР","СССР","Россия", "Прочее",
            "Поиск", "Сводные таблицы", "Таблицы подписей кассиров", "Статьи", "Полная версия",
            "Полная версия на день"};
    private GridView gridview;
    Menu menu;
    /**
     * Becomes true when mega_mozg is set or when today's day of month and week of year match the
     * stored ad values; drives the title suffix, the icon set, access to sections 2 and 3, and the
     * visibility of tile 11.
     */
    boolean mozg = Boolean.valueOf(false);
    /**
     * Read from APP_PREFERENCES_TYPEMOZG; when true it forces mozg on and hides tile 10.
     */
    boolean mega_mozg = Boolean.valueOf(false);
    /**
     * Visibility flag per section number 0–11; getCountRazdel turns it into listRazdel, so its
     * length must match the three arrays above.
     */
    final boolean[] mBool = new boolean [12];
    /**
     * переменные для настройки разделов
     */
    private ArrayList<Integer> listRazdel = new ArrayList<Integer>();
    /**
     * Parsed from the dpi string resource in onCreate and used as the divisor of the 170 column
     * width in adjustGridView.
     */
    float dpi = 1;
    private SharedPreferences sp;
    //путь к базе
    private int path = -1;
    /**
     * переменные навигатора
     */
    private Integer id_positional = -1;
    //проверка наличия на устройства с/б карты
    boolean checksd = true;
    /**
     * When false, ShowSD leaves out the internal option unless no other option remains.
     */
    boolean checkinternal = true;
    /**
     * Cleared when the stored path was 0 but the internal file is gone, so ShowSD will not offer
     * internal as the last-resort option.
     */
    boolean checkbaseint = true;
    /**
     * Index into ShowSD's option list, shared between the dialog's choice and OK callbacks; it
     * starts at the last option.
     */
    int TypeSelectPath = 0;
    private Integer mystreak = 0;
    boolean showmessage = true;
    private SharedPreferences mSettings;
    /**
     * Value of the "priceupdate" key; a value below 1 makes onPostExecute offer the price update
     * dialog.
     */
    private Integer price_ver = id_positional;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        menu = navigationView.getMenu();

        gridview = (GridView) findViewById(R.id.gvMain);

        // Two preference stores are used: mSettings, a private named file, holds the path, the pro
        // flags and the ad day, while sp, the default preferences, holds the per-section
        // visibility keys.
        mSettings = getSharedPreferences(getResources().getString(R.string.APP_PREFERENCES), Context.MODE_PRIVATE);
        mystreak = mSettings.getInt(getString(R.string.APP_PREFERENCES_STRIKE), 0);
        mega_mozg = mSettings.getBoolean(getResources().getString(R.string.APP_PREFERENCES_TYPEMOZG), false);
        path = mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH), -1);
        price_ver = mSettings.getInt("priceupdate", -1);
        // A missing key reads as -1 and is saved as 1, so the price dialog in onPostExecute shows
        // only when a stored value below 1 is found.
        if (price_ver==-1){
            price_ver = 1;
            SharedPreferences.Editor editor1 = mSettings.edit();
            editor1.putInt("priceupdate", price_ver);
            editor1.commit();
        }
        // Covers both -1 and 0. A readable internal file turns -1 into 0 and saves it; a missing
        // file with path 0 drops back to -1 and disables the internal fallback; with -1 and no
        // file, path stays -1.
        if (path<1) {
            try {
                // Builds the internal databases folder from the package name, e.g. a package a.b
                // gives //data//data//a.b//databases//.
                String dbPath = String.format("//data//data//%s//databases//", getPackageName().toString());
                File dbFile = new File(dbPath, getResources().getString(R.string.DB_NAME));
                if (dbFile.exists() && dbFile.canRead()) {
                    if (path == -1) {
                        path = 0;
                        SharedPreferences.Editor editor = mSettings.edit();
                        editor.putInt(getString(R.string.APP_PREFERENCES_BASE_PATH), 0);
                        editor.commit();
                    }
                } else if (path == 0) {
                    path = -1;
                    checkbaseint = false;
                }
            }catch (Throwable ignored){path = -1;}
        }
        // A stored external choice is kept only if storage is mounted and the file exists and is
        // readable; otherwise path returns to -1 and checksd is cleared so ShowSD will not offer
        // external again.
        if (path==1){
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                try {
                    File sdFile = getExternalFilesDir(null);
                    String dbPath = sdFile.getAbsolutePath();
                    File dbFile = new File(dbPath, getResources().getString(R.string.DB_NAME));
                    if (!dbFile.exists() || !dbFile.canRead()) {
                        path = -1;
                        checksd = false;
                    }
                } catch (Throwable ignored) {
                    path = -1;
                    checksd = false;
                }

            }else {
                path = -1;
                checksd = false;
            }
        }
        // Both stored numbers must match today: day of month against APP_PREFERENCES_ADSDAY and
        // week of year against APP_PREFERENCES_ADSMONTH. Example: stored 14 and 20 on the 14th in
        // week 20 gives mozg true; the next day it stays false. The Integer == int test unboxes,
        // so the comparison is numeric.
        if (!mega_mozg) {
            int dayads = mSettings.getInt(getString(R.string.APP_PREFERENCES_ADSDAY), 0);
            int monthads = mSettings.getInt(getString(R.string.APP_PREFERENCES_ADSMONTH), 0);
            Calendar c = Calendar.getInstance();
            Integer month = c.get(Calendar.WEEK_OF_YEAR);
            Integer day = c.get(Calendar.DAY_OF_MONTH);
            if (month == monthads && day == dayads) {
                mozg = true;
            }
        } else mozg = true;
        // чтение настроек из SharedPreferences и отображение значений на главном экране
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        showmessage = sp.getBoolean(getResources().getString(R.string.APP_PREFERENCES_SHOWMESSAGE), true);
        boolean generalgroup1;
        // Each group is true if any of its keys is true, and missing keys default to true, so a
        // fresh install shows every tile. GENERAL0–5 gate section 0, GENERAL7–12 section 2,
        // GENERAL13–18 section 3, and GENERAL19–20 section 4.
        if (sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL0), true) ||
                sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL1), true) ||
                sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL2), true) ||
                sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL3), true) ||
                sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL4), true) ||
                sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL5), true)) {
            generalgroup1 = true;
        } else generalgroup1 = false;
        boolean generalgroup2;
        if (sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL7), true) ||
                sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL8), true) ||
                sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL9), true) ||
                sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL10), true) ||
                sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL11), true) ||
                sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL12), true)) {
            generalgroup2 = true;
        } else generalgroup2 = false;
        boolean generalgroup3;
        if (sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL13), true) ||
                sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL14), true) ||
                sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL15), true) ||
                sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL16), true) ||
                sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL17), true) ||
                sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL18), true)) {
            generalgroup3 = true;
        } else generalgroup3 = false;
        boolean generalgroup4;
        if (sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL19), true) ||
                sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL20), true)) {
            generalgroup4 = true;
        } else generalgroup4 = false;
        // A gated section needs both its own key and its group. Example: APP_PREFERENCES_IM true
        // but GENERAL0–5 all false hides tile 0.
        mBool[0] = sp.getBoolean(getString(R.string.APP_PREFERENCES_IM), true) && generalgroup1;
        mBool[1] = sp.getBoolean(getString(R.string.APP_PREFERENCES_VREM), true);
        mBool[2] = sp.getBoolean(getString(R.string.APP_PREFERENCES_RSFSR), true) && generalgroup2;
        mBool[3] = sp.getBoolean(getString(R.string.APP_PREFERENCES_USSR), true) && generalgroup3;
        mBool[4] = sp.getBoolean(getString(R.string.APP_PREFERENCES_RF), true) && generalgroup4;
        mBool[5] = sp.getBoolean(getString(R.string.APP_PREFERENCES_SENNIE), true);
        mBool[6] = sp.getBoolean(getString(R.string.APP_PREFERENCES_FIND), true);
        mBool[7] = sp.getBoolean(getString(R.string.APP_PREFERENCES_TABLE), true);
        mBool[8] = sp.getBoolean(getString(R.string.APP_PREFERENCES_TABLE_KAS), true);
        mBool[9] = sp.getBoolean(getString(R.string.APP_PREFERENCES_BOOK), true);
        // Tile 10 is shown until mega_mozg is set, and tile 11 until mozg is true.
        mBool[10] = !mega_mozg;
        mBool[11] = !mozg;

        /**
         * особенности про-версии
         */
        if (mozg) setTitle(getResources().getString(R.string.app_name) + " (pro-версия)");
        else setTitle(getResources().getString(R.string.app_name));
        // Float.parseFloat throws NumberFormatException if the resource is not numeric, which
        // would stop onCreate here.
        dpi = Float.parseFloat(getResources().getString(R.string.dpi));
        // With no usable path the user picks a location; otherwise the database is prepared at
        // once. On API 23 and up with mounted storage, the first dialog offers only external.
        if (path == -1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Environment.getExternalStorageState()
                    .equals(Environment.MEDIA_MOUNTED)) checkinternal = false;
            ShowSD();
        } else new create_base().execute();
        // The sign-in item is visible only on API 16 and up, and only when the lang resource
        // equals "name_ru".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && getResources().getString(R.string.lang).equals("name_ru"))
            menu.findItem(R.id.autorisation).setVisible(true);
        else menu.findItem(R.id.autorisation).setVisible(false);
    }

    /**
     * Offers the possible database locations in a dialog: msdlist holds the labels and sdlist the
     * matching path codes at the same indices. External is listed when storage is mounted and the
     * file is either absent or readable; it is skipped when the file exists but cannot be read.
     */
    private void ShowSD() {
        ArrayList<String> msdlist = new ArrayList<String>();
        ArrayList<Integer> sdlist = new ArrayList<Integer>();
        if (checkinternal) {
            msdlist.add(getResources().getString(R.string.internal));
            sdlist.add(0);
        }
        if (checksd) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File sdFile = getExternalFilesDir(null);
                String dbPath = sdFile.getAbsolutePath();
                File dbFile = new File(dbPath, getResources().getString(R.string.DB_NAME));
                if (dbFile.exists()) {
                    if (dbFile.canRead()) {
                        msdlist.add(getResources().getString(R.string.external));
                        sdlist.add(1);
                    }
                } else {
                    msdlist.add(getResources().getString(R.string.external));
                    sdlist.add(1);
                }
            }
        }
        // If nothing was listed, internal is offered as a fallback unless checkbaseint was
        // cleared.
        TypeSelectPath = msdlist.size() - 1;
        if (TypeSelectPath < 0) {
            checkinternal = true;
            if (checkbaseint) {
                msdlist.add(getResources().getString(R.string.internal));
                sdlist.add(0);
            }
        }
        String[] items = msdlist.toArray(new String[msdlist.size()]);
        // Recomputed after the fallback; -1 here means no location at all, so the activity closes
        // with a toast.
        TypeSelectPath = msdlist.size() - 1;
        if (TypeSelectPath < 0) {
            Toast.makeText(MainActivity.this, getResources()
                    .getString(R.string.msg_nopath), Toast.LENGTH_LONG)
                    .show();
            finish();
        } else {
            // Creating and Building the Dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.base_path);
            // Not cancelable, so the user must press OK or Cancel; Cancel closes the activity.
            builder.setCancelable(false);
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                }
            });
            // Saves and applies the code at the chosen index, then prepares the database; path was
            // -1 before the dialog, so without a choice nothing runs.
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (TypeSelectPath >= 0) {
                        SharedPreferences.Editor editor = mSettings.edit();
                        editor.putInt(getString(R.string.APP_PREFERENCES_BASE_PATH), sdlist.get(TypeSelectPath));
                        editor.commit();
                        path = sdlist.get(TypeSelectPath);
                    }
                    if (path != -1) new create_base().execute();
                }
            });
            // Preselects the last option, so OK without a tap picks it. Example: with internal and
            // external listed, index 1 selects external (code 1).
            builder.setSingleChoiceItems(items, TypeSelectPath, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    TypeSelectPath = which;
                }
            });
            builder.create().show();
        }
    }

    /**
     * Opens the screen for the tapped drawer item, then closes the drawer; returning true marks
     * the item as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        switch (item.getItemId()) {
            case R.id.set:
                Intent intent3 = new Intent(MainActivity.this, SettingActivity.class);
                // Setting_REQUEST_CODE makes onActivityResult re-read the section flags after settings
                // change.
                startActivityForResult(intent3, MyCode.Setting_REQUEST_CODE);
                break;
            case R.id.mycol:
                Intent intent4 = new Intent(MainActivity.this, MyCollection.class);
                startActivity(intent4);
                break;
            case R.id.manual:
                Intent intent5 = new Intent(MainActivity.this, ManualActivity.class);
                startActivity(intent5);
                break;
            case R.id.mhelp:
                Intent intent6 = new Intent(MainActivity.this, AboutActivity.class);
                startActivity(intent6);
                break;
            case R.id.autorisation:
                // Checks the API level again even though the item is hidden below 16, showing a
                // toast instead of opening sign-in.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    Intent intent7 = new Intent(MainActivity.this, GoogleSignInActivity.class);
                    startActivity(intent7);
                } else Toast.makeText(MainActivity.this, getResources()
                        .getString(R.string.err_andr_version2), Toast.LENGTH_LONG)
                        .show();
                break;
            default:
                break;
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Refreshes flags after the settings or full-version screens return; the resultCode is
     * ignored, so cancelling still triggers the refresh.
     */
    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent intent) {
        super.onActivityResult(reqCode, resultCode, intent);
        // Repeats the onCreate visibility rules so changed section keys take effect without
        // restarting the activity.
        if (reqCode == MyCode.Setting_REQUEST_CODE) {
            boolean generalgroup1;
            if (sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL0), true) ||
                    sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL1), true) ||
                    sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL2), true) ||
                    sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL3), true) ||
                    sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL4), true) ||
                    sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL5), true)) {
                generalgroup1 = true;
            } else generalgroup1 = false;
            boolean generalgroup2;
            if (sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL7), true) ||
                    sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL8), true) ||
                    sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL9), true) ||
                    sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL10), true) ||
                    sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL11), true) ||
                    sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL12), true)) {
                generalgroup2 = true;
            } else generalgroup2 = false;
            boolean generalgroup3;
            if (sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL13), true) ||
                    sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL14), true) ||
                    sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL15), true) ||
                    sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL16), true) ||
                    sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL17), true) ||
                    sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL18), true)) {
                generalgroup3 = true;
            } else generalgroup3 = false;
            boolean generalgroup4;
            if (sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL19), true) ||
                    sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL20), true)) {
                generalgroup4 = true;
            } else generalgroup4 = false;
            mBool[0] = sp.getBoolean(getString(R.string.APP_PREFERENCES_IM), true) && generalgroup1;
            mBool[1] = sp.getBoolean(getString(R.string.APP_PREFERENCES_VREM), true);
            mBool[2] = sp.getBoolean(getString(R.string.APP_PREFERENCES_RSFSR), true) && generalgroup2;
            mBool[3] = sp.getBoolean(getString(R.string.APP_PREFERENCES_USSR), true) && generalgroup3;
            mBool[4] = sp.getBoolean(getString(R.string.APP_PREFERENCES_RF), true) && generalgroup4;
            mBool[5] = sp.getBoolean(getString(R.string.APP_PREFERENCES_SENNIE), true);
            mBool[6] = sp.getBoolean(getString(R.string.APP_PREFERENCES_FIND), true);
            mBool[7] = sp.getBoolean(getString(R.string.APP_PREFERENCES_TABLE), true);
            mBool[8] = sp.getBoolean(getString(R.string.APP_PREFERENCES_TABLE_KAS), true);
            mBool[9] = sp.getBoolean(getString(R.string.APP_PREFERENCES_BOOK), true);
            mBool[10] = !mega_mozg;
            mBool[11] = !mozg;
            // mAdapter is null until create_base finishes, and onPostExecute then builds
            // listRazdel from the updated mBool anyway.
            if (mAdapter != null) {
                getCountRazdel();
                mAdapter.notifyDataSetChanged();
            }
        }
        // Re-reads mega_mozg and rechecks today's ad values. This branch only ever sets mozg to
        // true, so a true value from earlier in the session is kept.
        if (reqCode == MyCode.FullVersion_REQUEST_CODE) {
            mega_mozg = mSettings.getBoolean(getResources().getString(R.string.APP_PREFERENCES_TYPEMOZG), false);
            if (!mega_mozg) {
                int dayads = mSettings.getInt(getString(R.string.APP_PREFERENCES_ADSDAY), 0);
                int monthads = mSettings.getInt(getString(R.string.APP_PREFERENCES_ADSMONTH), 0);
                Calendar c = Calendar.getInstance();
                Integer month = c.get(Calendar.WEEK_OF_YEAR);
                Integer day = c.get(Calendar.DAY_OF_MONTH);
                if (month == monthads && day == dayads) {
                    mozg = true;
                }
            } else mozg = true;
            mBool[10] = !mega_mozg;
            mBool[11] = !mozg;
            if (mozg) setTitle(getResources().getString(R.string.app_name) + " (pro-версия)");
            else setTitle(getResources().getString(R.string.app_name));
            // The list must be rebuilt before notifyDataSetChanged because getCount and getView
            // read listRazdel.
            if (mAdapter != null) {
                getCountRazdel();
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Auto-fit columns at 170/dpi pixels with 10 px gaps; for example, dpi 2 gives 85 px columns,
     * and the grid fits as many as the width allows.
     */
    private void adjustGridView() {
        gridview.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridview.setNumColumns(GridView.AUTO_FIT);
        gridview.setColumnWidth((int) (170 / dpi));
        gridview.setVerticalSpacing(10);
        gridview.setHorizontalSpacing(10);
    }

    private AdapterView.OnItemClickListener gridviewOnItemClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int positional, long id) {
                    // разделы РСФСР и СССР доступны только в про-версии
                    if (!mozg && listRazdel.get(positional) >= 2 && listRazdel.get(positional) <= 3) {
                        new AlertDialog.Builder(MainActivity.this, R.style.MyAlertDialog)
                                .setMessage(getResources().getString(R.string.msg_fullver))
                                .setNegativeButton(android.R.string.cancel, null)
                                .setNeutralButton(getResources().getString(R.string.byionlyfull), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Intent intent8 = new Intent(MainActivity.this, FullVersion.class);
                                        startActivityForResult(intent8, MyCode.FullVersion_REQUEST_CODE);
                                    }
                                })
                                .setPositiveButton(getResources().getString(R.string.byidayfull), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent9 = new Intent(MainActivity.this, AdsShow.class);
                                        startActivityForResult(intent9, MyCode.FullVersion_REQUEST_CODE);
                                    }
                                })
                                .create()
                                .show();
                    } else {
                        // Maps the section number to its screen; sections 1 and 5 share Colection
                        // and differ only in the id_general extra (6 and 21).
                        if (listRazdel.get(positional) == 0) {
                            Intent intent = new Intent(MainActivity.this, Regular_im.class);
                            startActivity(intent);
                        }
                        if (listRazdel.get(positional) == 1) {
                            Intent intent = new Intent(MainActivity.this, Colection.class);
                            intent.putExtra("an.osintsev.bonrus.id_general", 6);
                            startActivity(intent);
                        }
                        if (listRazdel.get(positional) == 2) {
                            Intent intent = new Intent(MainActivity.this, Regular_rsfsr.class);
                            startActivity(intent);
                        }
                        if (listRazdel.get(positional) == 3) {
                            Intent intent = new Intent(MainActivity.this, Regular_sssr.class);
                            startActivity(intent);
                        }
                        if (listRazdel.get(positional) == 4) {
                            Intent intent = new Intent(MainActivity.this, Regular_rf.class);
                            startActivity(intent);
                        }
                        if (listRazdel.get(positional) == 5) {
                            Intent intent = new Intent(MainActivity.this, Colection.class);
                            intent.putExtra("an.osintsev.bonrus.id_general", 21);
                            startActivity(intent);
                        }
                        if (listRazdel.get(positional) == 6) {
                            Intent intent = new Intent(MainActivity.this, FindActivity.class);
                            startActivity(intent);
                        }
                        if (listRazdel.get(positional) == 7) {
                            Intent intent2 = new Intent(MainActivity.this, TableList.class);
                            startActivity(intent2);
                        }
                        if (listRazdel.get(positional) == 8) {
                            Intent intent = new Intent(MainActivity.this, TableListKas.class);
                            startActivity(intent);
                        }
                        if (listRazdel.get(positional) == 9) {
                            Intent intent3 = new Intent(MainActivity.this, Book_Main.class);
                            startActivity(intent3);
                        }

                        // Scans installed packages for two specific package names. If either is
                        // found, or the API is below 8, a toast is shown and the Russian-language
                        // build opens BuyActivity with request code 13; an exception during the
                        // scan leaves purchase false.
                        if (listRazdel.get(positional) == 10) {
                            boolean purchase = false;
                            try {
                                List<PackageInfo> apps = getPackageManager().getInstalledPackages(
                                        PackageManager.GET_ACTIVITIES | PackageManager.GET_PROVIDERS);
                                for (int i = 0; i < apps.size(); i++) {
                                    if (apps.get(i).packageName.toString().equals("cc.madkite.freedom")) purchase = true;
                                    if (apps.get(i).packageName.toString().equals("com.dv.marketmod.installer")) purchase = true;
                                }
                            } catch (Throwable e) {
                            }
                            if (!purchase && Build.VERSION.SDK_INT>= Build.VERSION_CODES.FROYO){
                                Intent intent8 = new Intent(MainActivity.this, FullVersion.class);
                                startActivityForResult(intent8, MyCode.FullVersion_REQUEST_CODE);
                            } else {
                                Toast.makeText(MainActivity.this,
                                        "Google Play is not supported!",
                                        Toast.LENGTH_LONG).show();
                                if (getResources().getString(R.string.lang).equals("name_ru")) {
                                    Intent intent8 = new Intent(MainActivity.this, BuyActivity.class);
                                    startActivityForResult(intent8, 13);
                                }
                            }
                        }
                        // Section 11 opens AdsShow with the full-version request code, so the ad
                        // day check runs again when it returns.
                        if (listRazdel.get(positional) == 11) {
                            Intent intent9 = new Intent(MainActivity.this, AdsShow.class);
                            startActivityForResult(intent9, MyCode.FullVersion_REQUEST_CODE);
                        }
                    }
                }
            };

    /**
     * Rebuilds listRazdel from mBool in index order; it must run after any change to mBool and
     * before the adapter is refreshed.
     */
    private void getCountRazdel() {
        listRazdel.clear();
        for (int i = 0; i < mBool.length; i++) {
            if (mBool[i]) {
                listRazdel.add(i);
            }
        }

    }

    /**
     * The first Back press closes an open drawer; otherwise a backup request is made before the
     * activity finishes.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            MyBackupAgent.requestBackup(this);
            super.onBackPressed();
        }
    }

    /**
     * Prepares the database off the UI thread, then builds the grid; started from onCreate or from
     * ShowSD's OK button only after path is no longer -1.
     */
    private class create_base extends AsyncTask<Void, Void, Void> {
        ProgressDialog WaitingDialog;

        @Override
        protected void onPreExecute() {
            // Shows an indeterminate, non-cancelable progress dialog while doInBackground runs.
            if (WaitingDialog == null) {
                WaitingDialog = ProgressDialog.show(MainActivity.this, getResources()
                                .getString(R.string.createhead),
                        getResources().getString(R.string.createbody), true);
            }
        }

        @Override
        protected Void doInBackground(Void... notused) {
            try {
                // Path 0 uses the two-argument helper constructor; any other path (1 here) uses
                // the three-argument form with 0.
                if (path == 0)
                    dbOpenHelper = new ExternalDbOpenHelper(MainActivity.this, getResources().getString(R.string.DB_NAME));
                else dbOpenHelper = new ExternalDbOpenHelper(MainActivity.this, getResources()
                        .getString(R.string.DB_NAME), 0);
                // The helper is closed and released right after updateDataBase, so no helper stays
                // open once this task ends.
                dbOpenHelper.updateDataBase();
                if (dbOpenHelper != null) {
                    dbOpenHelper.close();
                    dbOpenHelper = null;
                }
            } catch (Throwable t) {
                // Toasts need the UI thread; on failure the error text is shown, and onPostExecute
                // still builds the grid.
                MainActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(MainActivity.this, getString(R.string.msg_Show) + t.toString(), Toast.LENGTH_LONG)
                                .show();
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            // Order matters: the list must exist before the adapter is created and bound, and the
            // click listener is attached after the adapter.
            getCountRazdel();
            mAdapter = new myAdapter(MainActivity.this);
            gridview.setAdapter(mAdapter);
            adjustGridView();
            gridview.setOnItemClickListener(gridviewOnItemClickListener);
            if (WaitingDialog != null && WaitingDialog.isShowing()) WaitingDialog.dismiss();
            // Offered only when price_ver is below 1, which never happens right after onCreate
            // saves a first-run value of 1.
            if (price_ver<1) {
                final AlertDialog ad = new AlertDialog.Builder(MainActivity.this)
                        .setTitle(getResources().getString(R.string.str_updateprice))
                        .setMessage(getResources().getString(R.string.tilt_updateprice))
                        .setPositiveButton(getResources().getString(R.string.yes_updateprice), null)
                        .setNegativeButton(getResources().getString(R.string.no_updateprice), null)
                        .create();
                // Buttons are wired in onShow because AlertDialog creates them only when shown.
                // The custom listeners replace auto-dismiss: Yes opens UpdatePriceActivity without
                // saving, so the prompt returns next time, while No saves 1 to stop it.
                ad.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {

                        Button b = ad.getButton(AlertDialog.BUTTON_POSITIVE);
                        b.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(MainActivity.this, UpdatePriceActivity.class);
                                startActivity(intent);
                                ad.dismiss();
                            }
                        });
                        Button no_button = ad.getButton(AlertDialog.BUTTON_NEGATIVE);
                        no_button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                price_ver = 1;
                                SharedPreferences.Editor editor = mSettings.edit();
                                editor.putInt("priceupdate", price_ver);
                                editor.commit();
                                ad.dismiss();
                            }
                        });
                    }
                });
                ad.show();
            }
        }
    }

    /**
     * Supplies one grid cell per entry in listRazdel, turning a position into a section number for
     * the icon and title.
     */
    public class myAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;

        public myAdapter(Context context) {
            super();
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return listRazdel.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself; the click listener reads listRazdel directly rather
            // than this value.
            return i;
        }

        /**
         * Title lookup for a position, e.g. a position that maps to section 6 returns "Поиск".
         */
        public String getString(int position) {
            return mName[listRazdel.get(position)];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolderMain holder;
            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.general_colection, null);
                holder = new ViewHolderMain();
                holder.image = view.findViewById(R.id.icon);
                view.setTag(holder);
            } else {
                holder = (ViewHolderMain) view.getTag();
            }
            if (mozg)
                holder.image.setImageResource(mThumbIds[listRazdel.get(position)]);
            else holder.image.setImageResource(nfThumbIds[listRazdel.get(position)]);
            return view;
        }
    }

    /**
     * Caches the icon ImageView of a grid cell, stored as the view's tag.
     */
    static class ViewHolderMain {
        ImageView image;
    }
}
