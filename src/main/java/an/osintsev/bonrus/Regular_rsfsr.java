/*
 * Lists six catalogue sections as a tappable grid and starts Colection with the chosen section's
 * identifier. The arrays mThumbIds, mID and mstr are indexed by section number. mBool holds each
 * section's visibility flag, read in onCreate from the default preferences. getCountRazdel turns
 * those flags into listRazdel, the ordered list of shown section indices. The adapter and the
 * click listener both resolve a grid position through listRazdel, so they stay consistent as long
 * as the list is not changed after the grid is filled.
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

public class Regular_rsfsr extends AppCompatActivity{

	private myAdapter mAdapter;
	private GridView gridview;
	private SharedPreferences mSettings;
	private SharedPreferences sp;
	private  Integer[] mThumbIds = {
		R.drawable.glava7,  R.drawable.glava8,  R.drawable.glava9, R.drawable.glava10,  R.drawable.glava11, R.drawable.glava12
	};
	/**
	 * Identifiers 7 to 12, in the same order as the pictures and titles; one of these is passed on
	 * as the id_general extra.
	 */
	private  Integer[] mID = {7, 8,9,10,11,12};
	/**
	 * Six flags, one per section. Each preference read below defaults to true, so a missing
	 * setting keeps its section visible.
	 */
	final boolean[] mBool = new boolean[6];
	/**
	 * Holds the indices of the visible sections in ascending order. For example, if only flags 0,
	 * 2 and 5 are true it is [0, 2, 5].
	 */
	private ArrayList<Integer> listRazdel = new ArrayList<>();
	private String[] mstr = {"билеты 1918/1919", "расчетные знаки 1919/1920",
			"расчетные знаки 1921", "денежные знаки 1922", "билеты, обязательства 1922",
			"денежные знаки 1923"};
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
		mBool[0] = sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL7),true);
		mBool[1] = sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL8),true);
		mBool[2] = sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL9),true);
		mBool[3] = sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL10),true);
		mBool[4] = sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL11),true);
		mBool[5] = sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL12),true);
		setTitle("РСФСР");
		// The grid scale comes from a string resource and must parse as a float, otherwise
		// onCreate throws.
		dpi = Float.parseFloat(getResources().getString(R.string.cdpi));

		// Runs before the adapter is created, so the first layout already sees the filtered
		// section list.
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
			Intent intent = new Intent(Regular_rsfsr.this, Colection.class);
			// With listRazdel = [0, 2, 5], tapping position 1 picks section 2 and sends identifier
			// 9.
			intent.putExtra("an.osintsev.bonrus.id_general", mID[listRazdel.get(position)]);
			startActivity(intent);
		}
	};

	private void adjustGridView() {
		gridview.setNumColumns(GridView.AUTO_FIT);
		gridview.setVerticalSpacing(15);
		gridview.setHorizontalSpacing(15);
		// A resource scale of 2 turns the base 225 into a column width of 112, because the cast to
		// int drops the fraction.
		int columnWidth = (int) (225 / dpi);
		gridview.setColumnWidth(columnWidth);
		gridview.setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
	}
	private void getCountRazdel(){
		// The list is emptied before refilling so that repeated calls do not add duplicate
		// indices.
		listRazdel.clear();
		for (int i=0; i< mBool.length; i++)
		{
			if (mBool[i])
				listRazdel.add(i);
		}
	}
	public void onBackPressed() {
		// Finishing directly also serves the home button, which calls this method.
		finish();
	}
	static class ViewHolderRegular_rsfsr {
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
			// The cell count equals the number of enabled sections, not the length of the data
			// arrays.
			return listRazdel.size();
		}

		public Object getItem(int position) {
			// Returns the position itself, not the section index.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public String getString(int position) {
			// Uses the same position-to-section mapping as getView.
			return mstr[listRazdel.get(position)];
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderRegular_rsfsr holder;

			if (convertView == null) {
				// A new cell is inflated only when no recycled view is offered. Its holder is kept
				// in the view tag, so reused cells skip the findViewById lookups.
				convertView = mLayoutInflater.inflate(R.layout.regular_collection, null);
				holder = new ViewHolderRegular_rsfsr();
				holder.image = convertView.findViewById(R.id.iconreg);
				holder.name = convertView.findViewById(R.id.namereg);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderRegular_rsfsr) convertView.getTag();
			}


			// Помещаем иконку в соответствующий ImageView
			convertView.setBackgroundResource(R.drawable.grid2);
			// The picture and the title below it read the same listRazdel entry, keeping each tile
			// consistent with its click target.
			holder.image.setImageResource(mThumbIds[listRazdel.get(position)]);


			holder.name.setText(mstr[listRazdel.get(position)]);


			return convertView;
		}

	}
}
