package an.osintsev.bonrus;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.HashSet;
import java.util.Set;

/**
 * Cashier-signature table of one issue, started by TableListKas with id 0..3: the denominations
 * (rows) against the cashiers (columns). The collector ticks the notes held. The ticks are kept
 * in the app preferences under MyCode's FAVORITES_* name of the issue, as a set of
 * "row_column" strings.
 */
public class ScrollingTableActivity extends AppCompatActivity {
    private SharedPreferences mSettings;
    private Set<String> favorites;
    private int id_table = 0;
    private int size_text = 14;

    // Indexed by the id TableListKas sends (mId).
    String[] mTitle = {
            "1922 РСФСР",
            "1923 РСФСР (1 выпуск)",
            "1923 РСФСР (2 выпуск)",
            "1923 СССР"
    };
    String[] mFavorites = {
            MyCode.FAVORITES_1922,
            MyCode.FAVORITES_1923_1,
            MyCode.FAVORITES_1923_2,
            MyCode.FAVORITES_SSSR1923
    };
    int[] mNominal = {R.array.kas_nominal_0, R.array.kas_nominal_1, R.array.kas_nominal_2, R.array.kas_nominal_3};
    int[] mKassir = {R.array.kas_kassir_0, R.array.kas_kassir_1, R.array.kas_kassir_2, R.array.kas_kassir_3};
    int[] mSign = {R.array.kas_sign_0, R.array.kas_sign_1, R.array.kas_sign_2, R.array.kas_sign_3};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.table_kassir);

        id_table = getIntent().getIntExtra("an.osintsev.bonrus.TableKas.id_general", 0);
        setTitle(mTitle[id_table]);

        mSettings = getSharedPreferences(getResources().getString(R.string.APP_PREFERENCES), MODE_PRIVATE);
        // getStringSet's own set must not be changed, so a copy is kept.
        favorites = new HashSet<String>(mSettings.getStringSet(mFavorites[id_table], new HashSet<String>()));

        CreateTable((TableLayout) findViewById(R.id.tableKassir));
    }

    private TextView Cell(String text, int background) {
        TextView tv = new TextView(this);
        tv.setText(text);
        tv.setTextSize(size_text);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(8, 8, 8, 8);
        tv.setTextColor(getResources().getColor(R.color.Black));
        tv.setBackgroundResource(background);
        return tv;
    }

    private void CreateTable(TableLayout table) {
        String[] nominal = getResources().getStringArray(mNominal[id_table]);
        String[] kassir = getResources().getStringArray(mKassir[id_table]);
        String[] sign = getResources().getStringArray(mSign[id_table]);

        TableRow head = new TableRow(this);
        TextView tv = Cell("Номинал", R.drawable.table_main);
        tv.setTypeface(Typeface.DEFAULT_BOLD);
        head.addView(tv);
        for (int k = 0; k < kassir.length; k++) {
            tv = Cell(kassir[k], R.drawable.table_main);
            tv.setTypeface(Typeface.DEFAULT_BOLD);
            head.addView(tv);
        }
        table.addView(head);

        for (int i = 0; i < nominal.length; i++) {
            TableRow row = new TableRow(this);
            tv = Cell(nominal[i], R.drawable.table_main);
            tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            row.addView(tv);
            for (int k = 0; k < kassir.length; k++) {
                // Only the combinations issued can be ticked.
                if (sign[i].charAt(k) == '1') {
                    CheckBox cb = new CheckBox(this);
                    cb.setBackgroundResource(R.drawable.table_bk);
                    cb.setGravity(Gravity.CENTER);
                    cb.setTag(i + "_" + k);
                    cb.setChecked(favorites.contains(i + "_" + k));
                    cb.setOnCheckedChangeListener(checkListener);
                    row.addView(cb);
                } else {
                    row.addView(Cell("—", R.drawable.table_bk));
                }
            }
            table.addView(row);
        }
    }

    private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) favorites.add((String) buttonView.getTag());
            else favorites.remove(buttonView.getTag());
            SharedPreferences.Editor editor = mSettings.edit();
            editor.putStringSet(mFavorites[id_table], new HashSet<String>(favorites));
            editor.apply();
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
