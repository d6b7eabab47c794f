/*
 * Shows the sections of a banknote catalogue as a grid of picture tiles and opens the collection
 * screen for the tapped section. mThumbIds, mID and mstr hold parallel data, one slot per section.
 * onCreate reads one visibility flag per section from the default preferences into mBool.
 * getCountRazdel then collects the indices of the enabled sections into listRazdel before the
 * adapter is attached. Both the adapter and the click listener translate a grid position through
 * listRazdel back to a section index, so hidden sections leave no gaps.
 */
package an.osintsev.bonrus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class Regular_rf extends AppCompatActivity {

	private myAdapter mAdapter;
	private GridView gridview;
	private SharedPreferences mSettings;
	private SharedPreferences sp;
	private  Integer[] mThumbIds = {
			R.drawable.rf1993, R.drawable.rf1997
	};
	/**
	 * Section identifiers sent to Colection, in the same slot order as the pictures and titles.
	 */
	private  Integer[] mID = {19, 20};
	/**
	 * One visibility flag per section, read with a default of true, so a section is shown until
	 * its preference is switched off.
	 */
	final boolean[] mBool = new boolean[2];
	/**
	 * Maps a grid position to a section index. With only the second flag set it holds [1], so
	 * position 0 shows the second picture and title.
	 */
	private ArrayList<Integer> listRazdel = new ArrayList<>();
	private String[] mstr = {"Банкноты 1992-1994", "Банкноты с 1995"};
	boolean mozg = false;
	float dpi = 1;


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//открываем заголовок
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.regular);
		mSettings = getSharedPreferences(getResources().getString(R.string.APP_PREFERENCES), Context.MODE_PRIVATE);
		//получаем состояние выбора мозга
		mozg = mSettings.getBoolean(getResources().getString(R.string.APP_PREFERENCES_TYPEMOZG), false);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		mBool[0] = sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL19),true);
		mBool[1] = sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL20),true);
		setTitle("Россия");
		// The scale divisor comes from a string resource. Float.parseFloat throws
		// NumberFormatException if that text is not a number.
		dpi = Float.parseFloat(getResources().getString(R.string.cdpi));

		getCountRazdel();
		gridview = findViewById(R.id.gvMainRegular);
		mAdapter = new myAdapter(this);
		gridview.setAdapter(mAdapter);
		adjustGridView();
		gridview.setOnItemClickListener(gridviewOnItemClickListener);



	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	//обработчик grid
	private AdapterView.OnItemClickListener gridviewOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			Intent intent = new Intent(Regular_rf.this, Colection.class);
			// The position is mapped first through listRazdel and then through mID. With
			// listRazdel = [1], tapping position 0 sends 20.
			intent.putExtra("an.osintsev.bonrus.id_general", mID[listRazdel.get(position)]);
			startActivity(intent);
		}
	};

	private void adjustGridView() {
		gridview.setNumColumns(GridView.AUTO_FIT);
		gridview.setVerticalSpacing(15);
		gridview.setHorizontalSpacing(15);
		// The base width of 225 is divided by the resource scale. For example, a scale of 1.5
		// gives a column width of 150.
		int columnWidth = (int) (225 / dpi);
		gridview.setColumnWidth(columnWidth);
		gridview.setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
	}
	private void getCountRazdel(){
		// Clearing first keeps repeated calls from adding duplicate indices.
		listRazdel.clear();
		for (int i=0; i< mBool.length; i++)
		{
			if (mBool[i])
				listRazdel.add(i);
		}
	}
	/**
	 * Ends the activity directly; the action-bar home button is also routed here.
	 */
	public void onBackPressed() {
		finish();
	}
	//настройка адаптера
	static class ViewHolderRegular_rf {
		ImageView image;
		TextView name;
	}

	public class myAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;

		//Преобразует xml_file в разметку
		public myAdapter(Context context) {
			mLayoutInflater = LayoutInflater.from(context);


		}

		//количество разделов
		public int getCount() {
			// Only enabled sections count, so the grid has as many cells as listRazdel has
			// entries.
			return listRazdel.size();
		}

		public Object getItem(int position) {
			// Returns the grid position itself, not the section index or its data.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public String getString(int position) {
			return mstr[listRazdel.get(position)];
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderRegular_rf holder;

			if (convertView == null) {
				// Views are inflated only when no recycled view is offered, and a holder is stored
				// in the tag so later calls skip the findViewById lookups.
				convertView = mLayoutInflater.inflate(R.layout.regular_collection, null);
				holder = new ViewHolderRegular_rf();
				holder.image = convertView.findViewById(R.id.iconreg);
				holder.name = convertView.findViewById(R.id.namereg);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderRegular_rf) convertView.getTag();
			}


			// Помещаем иконку в соответствующий ImageView
			convertView.setBackgroundResource(R.drawable.grid2);
			// Picture and title are looked up through the same listRazdel entry, so they always
			// describe the same section.
			holder.image.setImageResource(mThumbIds[listRazdel.get(position)]);


			holder.name.setText(mstr[listRazdel.get(position)]);


			return convertView;
		}

	}

}
