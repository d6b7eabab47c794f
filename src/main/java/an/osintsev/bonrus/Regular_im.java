/*
 * Shows a grid of tiles, one per enabled section out of six, and opens Colection for the tapped
 * tile. onCreate reads six visibility flags from the default shared preferences, each true when
 * unset. getCountRazdel then collects the indexes of the enabled sections into listRazdel. The
 * adapter and the click listener both translate a grid position through listRazdel into a section
 * index for the image, label and id arrays. Those arrays must therefore keep the same order and
 * length as mBool.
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

public class Regular_im extends AppCompatActivity {
	private SharedPreferences mSettings;
	private GridView gridview;
	private myAdapter mAdapter;
	/**
	 * mThumbIds, mID and mstr are indexed by section number 0..5 and must keep the length of
	 * mBool.
	 */
	private Integer[] mThumbIds = {
			R.drawable.glava0, R.drawable.glava1,
			R.drawable.glava2, R.drawable.glava3,
			R.drawable.glava4, R.drawable.glava5 };
	private Integer[] mID={
			0,1,2,3,4,5};
	boolean mozg=false;
	final boolean[] mBool = new boolean[6];
	private SharedPreferences sp;
	/**
	 * Maps grid position to section number. With mBool[1] false it holds [0,2,3,4,5], so position
	 * 1 shows section 2.
	 */
	private ArrayList<Integer> listRazdel=new ArrayList<>();
	private String[] mstr={
			"ассигнации 1818-1843",
			"билеты 1843-1865",
			"билеты 1866-1886",
			"билеты 1887-1896",
			"билеты 1898-1899",
			"билеты 1905-1912,1915,1917"};
	
	float dpi=1.0f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar ab = getSupportActionBar();
		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.regular);
		mSettings = getSharedPreferences(getResources().getString(R.string.APP_PREFERENCES), MODE_PRIVATE);
		mozg=mSettings.getBoolean(getResources().getString(R.string.APP_PREFERENCES_TYPEMOZG),false);
		// The flags are read only once, here, so a preference change shows only after the activity
		// is created again.
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		mBool[0] = sp.getBoolean(this.getString(R.string.APP_PREFERENCES_GENERAL0),true);
		mBool[1] =  sp.getBoolean(this.getString(R.string.APP_PREFERENCES_GENERAL1),true);
		mBool[2] =  sp.getBoolean(this.getString(R.string.APP_PREFERENCES_GENERAL2),true);
		mBool[3] =  sp.getBoolean(this.getString(R.string.APP_PREFERENCES_GENERAL3),true);
		mBool[4] =  sp.getBoolean(this.getString(R.string.APP_PREFERENCES_GENERAL4),true);
		mBool[5] =  sp.getBoolean(this.getString(R.string.APP_PREFERENCES_GENERAL5),true);
		setTitle("Российская Империя");

		// cdpi is a string resource parsed as a float; a non-numeric value makes parseFloat throw,
		// and onCreate fails.
		dpi=Float.parseFloat(getResources().getString(R.string.cdpi));

		// Must run before the adapter is set, since getCount returns listRazdel's size.
		getCountRazdel();
		gridview = (GridView) findViewById(R.id.gvMainRegular);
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
	@SuppressWarnings("deprecation")
	private void adjustGridView() {
		gridview.setNumColumns(GridView.AUTO_FIT);
		gridview.setVerticalSpacing(15);
		gridview.setHorizontalSpacing(15);
		// The base column width is 225 divided by cdpi, truncated: with cdpi 1.5 the columns are
		// 150 px, then stretched to fill the row.
		gridview.setColumnWidth((int) (225/dpi));
		gridview.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
	}
	private void getCountRazdel() {
		listRazdel.clear();
		for (int i = 0; i < mBool.length; i++) {
			if (mBool[i]) {
				listRazdel.add(i);
			}
		}
	}
	public class myAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;

		public myAdapter(Context context) {
			mLayoutInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return listRazdel.size();
		}

		public Object getItem(int item) {
			return item;
		}

		public long getItemId(int id) {
			return id;
		}

		/**
		 * Returns the label for a grid position, using the same listRazdel mapping as getView.
		 */
		public String getString(int i) {
			return mstr[listRazdel.get(i)];
		}
		// --- creates a new row to fill ---
		public View getView(final int position, View row, ViewGroup parent) {
			ViewHolderRegular_im holder;
			if (row == null) {
				row = mLayoutInflater.inflate(R.layout.regular_collection, null);
				holder = new ViewHolderRegular_im();
				holder.image = (ImageView) row.findViewById(R.id.iconreg);
				holder.name = (TextView) row.findViewById(R.id.namereg);
				row.setTag(holder);
			} else {
				holder = (ViewHolderRegular_im) row.getTag();
			}
			row.setBackgroundResource(R.drawable.grid2);
			holder.image.setImageResource(mThumbIds[listRazdel.get(position)]);
			holder.name.setText(mstr[listRazdel.get(position)]);
			return row;
		}
	}

	// --- holds data for one row ---
	static class ViewHolderRegular_im {
		ImageView image;
		TextView name;
	}

	private AdapterView.OnItemClickListener gridviewOnItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
			Intent intent=new Intent(Regular_im.this, Colection.class);
			// Passes the section's id, not the grid position: with section 1 hidden, tapping
			// position 1 sends id 2.
			intent.putExtra("an.osintsev.bonrus.id_general", mID[listRazdel.get(position)]);
			startActivity(intent);
		}
	} ;
	@Override
	public void onBackPressed() {
			finish();  
	}
	
}
