/*
 * Lists four tables of cashier signatures and opens ScrollingTableActivity for the tapped row,
 * passing that row's mId as the TableKas id_general extra. mName, mDate and mId are parallel
 * arrays indexed by row position. Rows at position 4 or above are drawn gray and blocked with a
 * toast unless the mozg flag from preferences is set. The action bar Up arrow acts as back.
 */
package an.osintsev.bonrus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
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

public class TableListKas extends AppCompatActivity {
    private ListView gridview;
    private SharedPreferences mSettings;
    private myAdapter mAdapter;
    /**
     * Read once in onCreate from APP_PREFERENCES_TYPEMOZG; unlike the summary-table list, there is
     * no date-based unlock.
     */
    boolean mozg = false;

    /**
     * mName holds the year and issue text, and mDate holds the state name shown in the second text
     * view.
     */
    String[] mName = {
            "1922",
            "1923 (1 выпуск)",
            "1923 (2 выпуск)",
            "1923",
    };
    String[] mDate = {
            "РСФСР",
            "РСФСР",
            "РСФСР",
            "СССР",
    };

    /**
     * Each id equals its row position, so row 2 sends id 2.
     */
    int[] mId = {
            0,
            1,
            2,
            3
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
        gridview = (ListView) findViewById(R.id.listTable);
        mAdapter = new myAdapter(this);
        gridview.setAdapter(mAdapter);
        gridview.setOnItemClickListener(gridviewOnItemClickListener);
        setTitle("Таблицы подписей кассиров");
    }
    private AdapterView.OnItemClickListener gridviewOnItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

            // The lock covers positions 4 and up; getView uses the same test for gray text, so the
            // two must change together.
            if (mozg == false && position >=4 ) {
                Toast.makeText(TableListKas.this, "Доступно только в полной версии", Toast.LENGTH_LONG).show();
            }else{
                Intent InfoCoin = new Intent(TableListKas.this, ScrollingTableActivity.class);
                InfoCoin.putExtra("an.osintsev.bonrus.TableKas.id_general", mId[position]);
                startActivity(InfoCoin);
            }
        }
    };


    @SuppressLint("InflateParams")
    public class myAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and color is reset below on every call.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.table_colection, null);
            }

            TextView mName_t = ((TextView) convertView.findViewById(R.id.nameTable));
            mName_t.setText(mName[position]);
            TextView mDate_t = ((TextView) convertView.findViewById(R.id.yearTable));
            mDate_t.setText(mDate[position]);
            if (!mozg && position >=4) {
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
            // Four rows, all at positions below 4, so with these arrays every row is drawn black
            // and opens.
            return mName.length;
        }
        public Object getItem(int pos) {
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
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home id is the Up arrow enabled in onCreate, handled as a back press.
        if (id == android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
