/*
 * Shows the details of one banknote row chosen by an id from the launching intent. onCreate reads
 * the price settings and the database location, then starts create_base. Its background step,
 * fillData, queries the row and flattens its filled columns into listdata as label/value pairs. It
 * also records the picture name in str_avers and a web address in adres. onPostExecute then loads
 * the picture, shows or hides the link button and binds myAdapter. Because these fields are
 * written on the worker thread and read on the UI thread, the adapter is created only after
 * fillData has returned.
 */
package an.osintsev.bonrus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;

public class OldFullMonetActivity extends Activity {
	private ExternalDbOpenHelper dbOpenHelper;
	private  SQLiteDatabase database;
	private myAdapter mAdapter;
	private int id_monet;
	private ArrayList<String> listdata;
	private Button butFull;
	private ListView gridview;
	private final String http="http://www.banknotes.example/bona/";
	private SharedPreferences mSettings, sp;
	private String nametilt;
	private String adres="";
	private int path=-1;
	boolean b_pricerub=false;
	String znak="";
	String valuedollar = "33";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oldfullinfo);

		
		Intent intent = getIntent();
		// Defaults to -1 when the intent has no such extra; the value is put straight into the
		// query.
		id_monet = intent.getIntExtra("an.osintsev.bonrus.id_monet", -1);
	
		sp = PreferenceManager.getDefaultSharedPreferences(this);
	    mSettings = getSharedPreferences(getResources().getString(R.string.APP_PREFERENCES), Context.MODE_PRIVATE);
		// b_pricerub picks converted display in fillData, valuedollar is kept as text and parsed
		// as a float there, and path 0 selects the two-argument helper constructor while any other
		// value, including the missing-key -1, selects the three-argument one.
		b_pricerub = sp.getBoolean(getString(R.string.APP_PREFERENCES_PRICERUB), false);
		valuedollar = mSettings.getString(getString(R.string.APP_PREFERENCES_APP_PREFERENCES_PRICERUBVALUE), getString(R.string.kyrs));
		path = mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH), -1);
		
		butFull=(Button)findViewById(R.id.butfull);
		imagerevers=(ImageView)findViewById(R.id.icon_pic);
		
		gridview=(ListView)findViewById(R.id.GridMonet);
		 // The query runs in create_base's background step so the database is not read on the main
		 // thread; the views that depend on its result are set in onPostExecute.
		 new create_base().execute();	
	}
	
	private void fillData() {
		// Each shown column adds two entries, a label at an even index and its value at the next
		// odd index, which myAdapter colors differently.
		listdata = new ArrayList<String>();
		Cursor cursor = null;
		try {
			
			if(path==0) {
				dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME));
			} else {
				dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME), 0);
			}
			database=dbOpenHelper.openDataBase();
		
			String sql = "select * from monets where _id="+id_monet+" ORDER BY _id ASC";

			cursor = database.rawQuery(sql, null); 
			// The filter is on _id, so normally one row matches; with several, pairs are appended
			// in order and str_avers and adres keep the last row's values.
			while (cursor.moveToNext()) {
				str_avers=cursor.getString(cursor.getColumnIndex("pic"));
				String s=cursor.getString(cursor.getColumnIndex("name"));
				if(s!=null) {
					listdata.add("Название банкноты");
					listdata.add(s);
				}
				s=cursor.getString(cursor.getColumnIndex("year"));
				if(s!=null) {
					listdata.add("Год");
					listdata.add(s);
				}

				s=cursor.getString(cursor.getColumnIndex("dvor"));
				// Unlike name, year and info, which are added whenever non-null, these columns are
				// also skipped when they hold an empty string.
				if(!(s==null ||s.equals(""))) {
					listdata.add("Особенность");
					listdata.add(s);
				}

				s=cursor.getString(cursor.getColumnIndex("size"));
				if(!(s==null ||s.equals(""))) {
					listdata.add("Размер банкноты,мм");
					listdata.add(s);
				}

				s=cursor.getString(cursor.getColumnIndex("date_vipusk"));
				if(!(s==null ||s.equals(""))) {
					listdata.add("Введена в обращение");
					listdata.add(s);
				}
				s=cursor.getString(cursor.getColumnIndex("date_vivod"));
				if(!(s==null ||s.equals(""))) {
					listdata.add("Выведена из обращения");
					listdata.add(s);
				}

				s=cursor.getString(cursor.getColumnIndex("krauze"));
				if((s!=null )&&(!s.equals(""))) {
					listdata.add("Номер по Краузе");
					listdata.add(s);
				}
				
				s=cursor.getString(cursor.getColumnIndex("info"));
				if(s!=null) {
					listdata.add("Информация");
					listdata.add(s);
				}
				// This local hides the field of the same name; type_price 4 to 7 give a grade, any
				// other value leaves it empty so the label shows empty parentheses.
				String znak="";
				int sost =cursor.getInt(cursor.getColumnIndex("type_price"));
				switch (sost) {
				case 4:
					znak="F";
					break;
				case 5:
					znak="VF";
					break;
				case 6:
					znak="XF";
					break;
				case 7:
					znak="UNC";
				}
				s=cursor.getString(cursor.getColumnIndex("price"));

				// A price of "0" adds no price line. When converting, a price of 12.5 with a rate
				// of 33 gives 412.5, which HALF_UP rounding at scale 0 turns into 413.
				if(!s.equals("0")) {	
					if((b_pricerub)) {
						float value = 1;
						if(b_pricerub) value = Float.parseFloat(valuedollar);
						s=Float.toString(Float.parseFloat(s)*value);
						BigDecimal big = new BigDecimal(Float.parseFloat(s));
						big = big.setScale(0, BigDecimal.ROUND_HALF_UP);
						listdata.add("Цена базовая("+znak+")(в своей валюте)");
						listdata.add(big+"");
					} else {
						listdata.add("Цена базовая("+znak+"),USD");
						listdata.add(s);
					}
				}
				s=cursor.getString(cursor.getColumnIndex("myprice"));
				if(!s.equals("")) {
					listdata.add("Моя цена");
					listdata.add(s);
					
				}
				s=cursor.getString(cursor.getColumnIndex("http"));
				// adres stays empty when the row has no http value, and onPostExecute hides the button.
				if(s!=null) adres = http+s+".jpg"; else  adres = "";
			}
		} catch (final Throwable e) {
			// fillData runs on the worker thread, so the toast is posted to the UI thread.
			runOnUiThread(new Runnable() {
				 
	               @Override
	                public void run() {
	                 Toast.makeText(OldFullMonetActivity.this, "Ошибка при работе с базой: " + e.toString(), Toast.LENGTH_LONG).show();
	              }
			});
		}finally {
			// Runs on both success and failure, so the cursor and database are closed before
			// onPostExecute builds the list.
			if(cursor!=null) cursor.close();
			CloseDB();
		}
	}
	
	private class create_base extends AsyncTask<Void, Void, Void> {

		 
	    protected Void doInBackground(Void... arg0) {
		        
	         fillData();
	         return null;
	    }
		@Override
	    protected void onPostExecute(Void result) {
			try {
			if(str_avers==null) {
				imagerevers.setVisibility(View.GONE);
			} else {
				InputStream ims = getAssets().open(str_avers+".gif");
				Drawable d = Drawable.createFromStream(ims, null);
				ims.close();
				imagerevers.setVisibility(View.VISIBLE);
				imagerevers.setImageDrawable(d);
			}
			} catch (final Throwable e) {

			runOnUiThread(new Runnable() {
				 
	             @Override
	             public void run() {
	                 Toast.makeText(OldFullMonetActivity.this, getString(R.string.problemwith_images) + e.toString(), Toast.LENGTH_LONG).show();
	             }
			 });
			}
			// Placed after the try, so the button and list are still set up when the picture fails
			// to load.
			butFull.setVisibility(adres.equals("") ? View.GONE : View.VISIBLE);
			mAdapter = new myAdapter(OldFullMonetActivity.this);
			gridview.setAdapter(mAdapter);
			
	    }	
	}
	
	String str_avers;
	ImageView imagerevers;
	public void onClickimg(View view) {
		Intent intent = new Intent(this, Fullimage.class);
		intent.putExtra("an.osintsev.bonrus.str_avers", str_avers);
		startActivity(intent);
	}
	
	/**
	 * Reached only from the button, which is visible only when adres is non-empty.
	 */
	public void onClick(View view) {
		Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse(adres));
		startActivity( browse );
	}
	
	/**
	 * Nulling each reference after closing lets a later call skip it.
	 */
	public void CloseDB()  {
		if(database!=null) {
			database.close();
			database=null;
		}
		
		if (dbOpenHelper!=null) {
			dbOpenHelper.close();
			dbOpenHelper=null;
		}
	}
	
	/******************************Класс для списка****************************************/
	
	public class myAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;
		
		public myAdapter(Context context) { 
			mLayoutInflater = LayoutInflater.from(context); 
		}
		
		/**
		 * listdata is filled before the adapter exists, so the count is the number of labels plus
		 * values.
		 */
		public int getCount() {  return listdata.size();   }
		public Object getItem(int position) { return position; }
		public long getItemId(int position){ return position; }
		
		public String getString(int position) { return listdata.get(position).toString();}
		public View getView (int position, View view, ViewGroup parent) {
			if (view == null) {
				// A recycled row is reused as is; only its text and background are reset below.
				view = mLayoutInflater.inflate(R.layout.fullmonet_item, null); 
			}
			TextView txt= (TextView)view.findViewById(R.id.StrText);
			
			txt.setText(listdata.get(position));
			
			// Even positions (labels) get light gray and odd ones (values) white, so position 0 is
			// gray and position 1 is white.
			int colorPos = position % 2;		     
		    view.setBackgroundColor((colorPos == 1)?Color.WHITE:Color.LTGRAY);
		     
			return view;
		}
	}
}
