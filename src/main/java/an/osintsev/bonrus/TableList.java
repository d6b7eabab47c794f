/*
 * Lists five summary tables in a ListView and opens TableActivity for the tapped row, passing two
 * ids taken from parallel arrays. mName, mDate, mId and mgeneralID are indexed by row position, so
 * they must keep the same length and order. The mozg flag unlocks rows 1 and 2. It is read from
 * preferences, or set when today matches a stored week-and-day pair. While it is false, those rows
 * are drawn gray and tapping them shows a toast instead. The options menu opens
 * SettingTableActivity.
 */
package an.osintsev.bonrus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;

public class TableList extends AppCompatActivity {
    private ListView gridview;
    private SharedPreferences mSettings;
    private myAdapter mAdapter;
    /**
     * True unlocks the full list; computed once in onCreate and read by both the adapter and the
     * click listener.
     */
    boolean mozg = false;

    String[] mName = {
            "Российская империя",
            "СССР",
            "СССР",
            "Россия",
            "Россия"
    };
    String[] mDate = {
            "1898-1899",
            "1947",
            "1961-1992",
            "1992-1994",
            "образца 1995/1997"
    };
    /**
     * Sent as id_general; its order differs from the row order, so row 0 sends 4 and row 1 sends
     * 0.
     */
    int[] mId = {
            4,
            0,
            1,
            2,
            3
    };

    /**
     * Sent as id_realgeneral together with mId for the same row, so row 2 sends 1 and 19.
     */
    int[] mgeneralID = {
            4,
            17,
            18,
            19,
            20
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.table_main);

        mSettings = getSharedPreferences(getResources().getString(R.string.APP_PREFERENCES), Context.MODE_PRIVATE);
        mozg = mSettings.getBoolean(getResources().getString(R.string.APP_PREFERENCES_TYPEMOZG),false);
        // Without the stored flag, a one-day unlock applies when ADSMONTH equals the current week
        // of the year and ADSDAY equals the day of the month. For example, stored values 12 and 5
        // unlock on the 5th if it falls in week 12. Both default to 0, which never matches,
        // because both calendar fields start at 1.
        if(mozg == false){
            int ads_day = mSettings.getInt(getString(R.string.APP_PREFERENCES_ADSDAY), 0);
            int ads_month = mSettings.getInt(getString(R.string.APP_PREFERENCES_ADSMONTH), 0);
            Calendar calendar = Calendar.getInstance();
            Integer weekOfYear = calendar.get(Calendar.WEEK_OF_YEAR); //  получаем неделю в году
            Integer weekOfMonth = calendar.get(Calendar.DAY_OF_MONTH); //  получаем день
            if(weekOfYear==ads_month && weekOfMonth==ads_day){
                mozg= true;
            }
        }
        gridview = (ListView) findViewById(R.id.listTable);
        mAdapter = new myAdapter(this);
        gridview.setAdapter(mAdapter);
        gridview.setOnItemClickListener(gridviewOnItemClickListener);
        setTitle("Сводные таблицы");
    }

    private AdapterView.OnItemClickListener gridviewOnItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

            // Locks rows 1 and 2 without mozg; this range must match the gray-text test in
            // getView.
            if (mozg == false && position <=2 && position >=1 ) {
               Toast.makeText(TableList.this, "Доступно только в полной версии", Toast.LENGTH_LONG).show();
            }else{
                Intent InfoCoin = new Intent(TableList.this, TableActivity.class);
                InfoCoin.putExtra("an.osintsev.bonrus.Table.id_general", mId[position]);
                InfoCoin.putExtra("an.osintsev.bonrus.Table.id_realgeneral", mgeneralID[position]);
                startActivity(InfoCoin);
            }
        }
    };

    @SuppressLint("InflateParams")
    public class myAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so text color is set on every call below, which stops a reused
            // gray row from staying gray.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.table_colection, null);
            }

            TextView mName_t = ((TextView) convertView.findViewById(R.id.nameTable));
            mName_t.setText(mName[position]);
            TextView mDate_t = ((TextView) convertView.findViewById(R.id.yearTable));
            mDate_t.setText(mDate[position]);
            if (mozg == false && position <=2 && position >=1) {
                mName_t.setTextColor(getResources().getColor(R.color.Gray2));
                mDate_t.setTextColor(getResources().getColor(R.color.Gray2));
            }else{
                mName_t.setTextColor(getResources().getColor(R.color.Black));
                mDate_t.setTextColor(getResources().getColor(R.color.Black));
            }
            return convertView;
        }

        public myAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }
        public int getCount() {
            // The row count follows mName, and every other array is read at the same positions.
            return mName.length;
        }
        public Object getItem(int pos) {
            // Both the item and its id are just the row position.
            return pos;
        }
        public long getItemId(int pos) {
            return pos;
        }
        public String getString(int pos) {
            return mName[pos];
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.table, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.set2:
                Intent intent4 = new Intent(TableList.this, SettingTableActivity.class);
                // Opens table settings with request code 0; SettingTableActivity answers RESULT_OK
                // on back.
                startActivityForResult(intent4, 0);
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
