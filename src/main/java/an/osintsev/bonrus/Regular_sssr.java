/*
 * Presents six catalogue sections in a grid and launches Colection for the section that was
 * tapped. Section data sits in parallel arrays: mThumbIds, mID and mstr, indexed from 0 to 5.
 * onCreate reads a visibility flag for each section from the default preferences. getCountRazdel
 * collects the indices of the visible sections into listRazdel. Every grid position, whether drawn
 * by the adapter or handled by the click listener, is resolved through that list, so disabled
 * sections simply do not appear.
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

public class Regular_sssr extends AppCompatActivity {
	private myAdapter mAdapter;
	private GridView gridview;
	private SharedPreferences mSettings;
	private SharedPreferences sp;
	private  Integer[] mThumbIds = {
			R.drawable.glava13, R.drawable.glava14, R.drawable.glava15, R.drawable.glava16, R.drawable.glava17, R.drawable.glava18
		};
	/**
	 * Identifiers 13 to 18, aligned by slot with the pictures and titles; the chosen one is sent
	 * to Colection.
	 */
	private  Integer[] mID = {13, 14, 15, 16, 17, 18};
	/**
	 * Visibility flag per section, loaded in onCreate with true as the default, so an unset
	 * preference shows its section.
	 */
	final boolean[] mBool = new boolean[6];
	/**
	 * The indices of visible sections, in ascending order. With flags 1 and 4 switched off it
	 * becomes [0, 2, 3, 5].
	 */
	private ArrayList<Integer> listRazdel = new ArrayList<>();
	private String[] mstr = {"знаки 1923г", "билеты и боны 1924г", "билеты 1925-1932г", "билеты 1934,1937,1938гг", "билеты 1947,1961гг", "билеты 1991,1992г"};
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
		mBool[0] = sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL13),true);
		mBool[1] = sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL14),true);
		mBool[2] = sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL15),true);
		mBool[3] = sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL16),true);
		mBool[4] = sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL17),true);
		mBool[5] = sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL18),true);
		setTitle("СССР");
		// Parses the scale from a string resource; text that is not a number makes parseFloat
		// throw.
		dpi = Float.parseFloat(getResources().getString(R.string.cdpi));

		// Builds the filtered section list before the adapter is attached, so the grid is sized
		// from it on first layout.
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
			Intent intent = new Intent(Regular_sssr.this, Colection.class);
			// With listRazdel = [0, 2, 3, 5], tapping position 2 selects section 3 and sends
			// identifier 16.
			intent.putExtra("an.osintsev.bonrus.id_general", mID[listRazdel.get(position)]);
			startActivity(intent);
		}
	};

	private void adjustGridView() {
		gridview.setNumColumns(GridView.AUTO_FIT);
		gridview.setVerticalSpacing(15);
		gridview.setHorizontalSpacing(15);
		// The column width is 225 divided by the resource scale and truncated to int; a scale of 1
		// gives 225.
		int columnWidth = (int) (225 / dpi);
		gridview.setColumnWidth(columnWidth);
		gridview.setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
	}
	private void getCountRazdel(){
		// Emptying the list first makes a repeated call rebuild it rather than append duplicates.
		listRazdel.clear();
		for (int i=0; i< mBool.length; i++)
		{
			if (mBool[i])
				listRazdel.add(i);
		}
	}
	public void onBackPressed() {
		// Closes the activity directly; the home action in onOptionsItemSelected also ends here.
		finish();
	}
	static class ViewHolderRegular_sssr {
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
			// The grid shows one cell per visible section.
			return listRazdel.size();
		}

		public Object getItem(int position) {
			// Returns the grid position, not the section index behind it.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public String getString(int position) {
			// Applies the same listRazdel mapping that getView uses.
			return mstr[listRazdel.get(position)];
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderRegular_sssr holder;

			if (convertView == null) {
				// A new cell is inflated only when no recycled view exists, and its holder is
				// saved as the tag so reused cells avoid repeated lookups.
				convertView = mLayoutInflater.inflate(R.layout.regular_collection, null);
				holder = new ViewHolderRegular_sssr();
				holder.image = convertView.findViewById(R.id.iconreg);
				holder.name = convertView.findViewById(R.id.namereg);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderRegular_sssr) convertView.getTag();
			}


			// Помещаем иконку в соответствующий ImageView
			convertView.setBackgroundResource(R.drawable.grid2);
			// The picture and the title both come from one listRazdel entry, so a tile matches the
			// section its click opens.
			holder.image.setImageResource(mThumbIds[listRazdel.get(position)]);


			holder.name.setText(mstr[listRazdel.get(position)]);


			return convertView;
		}

	}
}
