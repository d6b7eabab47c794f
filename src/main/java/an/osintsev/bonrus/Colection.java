/*
 * Shows a grid of the subsections of one general section, each cell with an asset image, its name
 * and an owned/total coin count. A background task loads subsection ids and names, then the
 * section title, then per-subsection totals and owned counts, each step opening the database
 * through the shared helper and closing it in finally. Preferences can drop rows with raritet 2
 * and rows matching the dvor pattern from both counts. Tapping a cell opens MonetActivity for that
 * subsection, and an OK result recounts owned coins and refreshes the grid.
 */
package an.osintsev.bonrus;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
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
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.InputStream;
import java.util.ArrayList;

public class Colection extends AppCompatActivity {
    private SQLiteDatabase database;
	private final String ID = "_id";
    private final String NAME = "name";

	/**
	 * Parallel lists: index i in each refers to the same grid cell, the i-th subsection in _id
	 * order.
	 */
	private ArrayList<String> namelist;
	private ArrayList<Integer> idlist; //Список разделов
	private ArrayList<Integer> countmonet; //Сколько у меня
	private ArrayList<Integer> allmonet; //Сколько всего

	private SharedPreferences mSettings;
	
	private myAdapter mAdapter;
	private GridView gridview;
	boolean mozg=false;

    /**
     * Defaults to -1 when the caller omits the extra; it is concatenated into the SQL of fillData
     * and fillTilt.
     */
    private int id_general;
    private String nametilt;
	private static int show_ads=0;
	boolean obrazes=true, b_rar=true, b_donate=true;
	SharedPreferences sp;
    
	float dpi=1f;

    
    /**
     * 0 selects the two-argument ExternalDbOpenHelper constructor; any other stored value,
     * including the -1 default, selects the three-argument one.
     */
    private int path = -1;

	final boolean[] mBool = new boolean[4];

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar ab = getSupportActionBar();        
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.colection);
        
    	mSettings = getSharedPreferences(getResources().getString(R.string.APP_PREFERENCES), Context.MODE_PRIVATE);
    	sp = PreferenceManager.getDefaultSharedPreferences(this);
        
    	mozg=mSettings.getBoolean(getResources().getString(R.string.APP_PREFERENCES_TYPEMOZG), false);        
        path = mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH), -1);

	    b_rar=sp.getBoolean(getString(R.string.APP_PREFERENCES_RAR), true);
	    obrazes=sp.getBoolean(getString(R.string.APP_PREFERENCES_OBRAZES), true);

        id_general=getIntent().getIntExtra("an.osintsev.bonrus.id_general", -1);
        
        // Divisor for pixel sizes: with cdpi of 2, cells get a minimum of 100 by 50 and the column
        // width is 100.
        dpi = Float.parseFloat(getResources().getString(R.string.cdpi)); //коэф. dpi
             
		gridview = (GridView) findViewById(R.id.gvMain);

		// Loading runs off the UI thread; the grid adapter is attached only in onPostExecute, once
		// every list is filled.
		new create_base().execute();
	}
	private class create_base extends AsyncTask<Void, Void, Void> {
	    ProgressDialog WaitingDialog;
	    
	    @Override
	    protected void onPreExecute() {
		    // Shown on the UI thread before doInBackground starts, as an indeterminate spinner
		    // closed in onPostExecute.
		    if (WaitingDialog==null)
		        WaitingDialog = ProgressDialog.show(Colection.this, Colection.this.getResources().getString(R.string.mycollectionhead), Colection.this.getResources().getString(R.string.createbody), true);
	    };
	    
	    @Override
	    protected void onPostExecute(Void result) {		    	
			setTitle(nametilt);
        	
			mAdapter=new myAdapter(Colection.this); 
	        gridview.setAdapter(mAdapter);
	        
	        adjustGridView();
			
			gridview.setOnItemClickListener(gridviewOnItemClickListener);

	        // Closed only after the adapter and click listener are in place.
	        if (WaitingDialog!=null)
		        if (WaitingDialog.isShowing())
		        	WaitingDialog.dismiss();
    	};

        @Override
        protected Void doInBackground(Void... params) {
        	// Order matters: fillData builds idlist, which both count methods iterate, and each
        	// method opens and closes its own connection.
        	fillData();
        	fillTilt();
        	fillallmonet();
	        fillcountmonet();
        	return null;
        };
    }
	
    // Клик по пункту меню
    private AdapterView.OnItemClickListener gridviewOnItemClickListener = new AdapterView.OnItemClickListener() {
    	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			Intent mIntent = new Intent(Colection.this, MonetActivity.class);
			// Grid position maps to the subsection id through idlist, which the adapter follows
			// index for index.
			mIntent.putExtra("an.osintsev.bonrus.id_subgeneral", idlist.get(position));
			mIntent.putExtra("an.osintsev.bonrus.id_general", id_general);
	        startActivityForResult(mIntent, MyCode.SHOWMONET_REQUEST_CODE); 
		 }
	};

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The action-bar home arrow behaves like the back key, which here just finishes.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Loads titul/<id>.gif from assets each time a cell is bound; on any failure it shows a toast
     * and returns null, which clears the image.
     */
    private Drawable GetImageDrawable(int id_subgeneral)
    {
	    Drawable drawable;
	    drawable=null;
		InputStream istr = null;
		try {
		    istr = getAssets().open("titul/" + Integer.toString(id_subgeneral) + ".gif");
		    drawable = Drawable.createFromStream(istr, null);
		    istr.close();
		} catch(Throwable t) {
	    	Toast.makeText(this, "Assets: "+t.toString(), Toast.LENGTH_LONG).show();
		}
		return drawable;
    }
    
    private void fillallmonet()
	{
    	String where;
		allmonet=new ArrayList<Integer>();
		
		try {
	        if (path==0)
			{
		        dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME));    
			}
	        else
			{
		        dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME), 0);    
			}
				    
			database = dbOpenHelper.openDataBase();

			// When b_rar is false, rows with raritet 2 are left out of the total. When obrazes is
			// false, rows whose dvor contains the word, capitalised or not, are also left out, as
			// in the owned count.
			if (!b_rar) where=" and raritet!=2 "; else where="";
        	
			if (!obrazes)
				where+=" and not(monets.dvor LIKE '%бразец%') ";
			
			// One count query per subsection, appended in idlist order so allmonet stays aligned
			// with the grid.
			for (int i=0; i<idlist.size(); i++)			
			{
				// Строка запроса
				String qr="select count(_id)"+
							"from monets where id_subgeneral="+Integer.toString(idlist.get(i))+
							where;
		
				// запрос к базе
				Cursor cursor=database.rawQuery(qr, null);
				
				// A COUNT query yields exactly one row, so each iteration adds one entry.
				while (cursor.moveToNext()) 
				{			
					allmonet.add(cursor.getInt(0));
				}
				
				cursor.close();
			}
		} catch(final Throwable e) {
			// The error is caught on the background thread, so the toast is posted to the UI
			// thread.
			runOnUiThread (new Runnable()
			{
				@Override
				public void run() {
					Toast.makeText(Colection.this, "Error db: "+e.toString(), Toast.LENGTH_LONG).show();        			
				}
			});
		} finally {
			// Closing in finally releases the connection even when a query fails, before the next
			// method reopens it.
			CloseDB();
		}        

	}
	
    private void fillcountmonet()
	{
    	String where;
		// Rebuilt from scratch on each call, so a recount after returning from MonetActivity
		// replaces the old values.
		countmonet=new ArrayList<Integer>();
		
		try {
			if (path==0)
			{
			    dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME));    
			}
			else
			{
			    dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME), 0);    
			}
		    
			database = dbOpenHelper.openDataBase();
        	
			if (!b_rar) where=" and raritet!=2 "; else where="";
        	
			if (!obrazes)
				where+=" and not(monets.dvor LIKE '%бразец%') ";

			// Same filters as the totals plus value>0, so a coin counts as owned when its stored
			// value is positive; e.g. 3 of 10 rows with value>0 gives 3.
			for (int i=0; i<idlist.size(); i++)			
			{
				// Строка запроса
				String qr="select count(_id)"+
						"from monets where id_subgeneral="+Integer.toString(idlist.get(i))+ " and value>0"+
						where;				
				
				Cursor cursor=database.rawQuery(qr, null);
				while (cursor.moveToNext()) 
				{			
					countmonet.add(cursor.getInt(0));    	
				}
				
				cursor.close();
			}
		} catch(final Throwable e) {
			runOnUiThread (new Runnable()
			{
				@Override
				public void run() {
					Toast.makeText(Colection.this, "Error db: "+e.toString(), Toast.LENGTH_LONG).show();        			
				}
			});
		} finally {
			CloseDB();
		}        
	}
    
	private void fillData()
	{
		// Both lists are recreated here, so a failed query leaves them empty and the grid shows no
		// cells.
		namelist=new ArrayList<String>();
		idlist=new ArrayList<Integer>();

		try {
			if (path==0)
			{
			    dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME));    
			}
			else
			{
			    dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME), 0);    
			}
		    
			database = dbOpenHelper.openDataBase();
		    
			// Строка запроса
			String qr="select "+ID+","+NAME+" from subgeneral where (id_general="+Integer.toString(id_general)+") ORDER BY "+ID+" ASC";

			// запрос к базе
			Cursor cursor=database.rawQuery(qr, null);
			
			// Получите имена и сообщайте:
			while (cursor.moveToNext()) 
			{			
				idlist.add(cursor.getInt(cursor.getColumnIndex(ID)));    	
				namelist.add(cursor.getString(cursor.getColumnIndex(NAME)));
			}
			
			cursor.close();
		} catch(final Throwable e) {
			runOnUiThread (new Runnable()
			{
				@Override
				public void run() {
					Toast.makeText(Colection.this, "Error db: "+e.toString(), Toast.LENGTH_LONG).show();        			
				}
			});
		} finally {
			CloseDB();
		}        
	}

	/**
	 * Shared by every fill method: each replaces it, uses it, and CloseDB nulls it, so only one
	 * connection is open at a time.
	 */
	private ExternalDbOpenHelper dbOpenHelper;

	private void fillTilt()
	{
		try {
			if (path==0)
			{
			    dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME));    
			}
			else
			{
			    dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME), 0);    
			}
		    
			database = dbOpenHelper.openDataBase();
		    
			// Строка запроса
			String qr="select "+NAME+" from general where "+ID+"="+Integer.toString(id_general);

			// запрос к базе
			Cursor cursor=database.rawQuery(qr, null);
			
			// Получите имена и сообщайте:			
			while (cursor.moveToNext()) 
			{			
				// If several rows matched, the last one's name would win; with no match nametilt
				// keeps its previous value, null on first load.
				nametilt = cursor.getString(cursor.getColumnIndex(NAME));
			}
			
			cursor.close();
		} catch(final Throwable e) {
			runOnUiThread (new Runnable()
			{
				@Override
				public void run() {
					Toast.makeText(Colection.this, "Error db: "+e.toString(), Toast.LENGTH_LONG).show();        			
				}
			});
		} finally {
			CloseDB();
		}
	}
	
	/**
	 * Reads the four parallel lists directly; getCount follows namelist, so every list must have
	 * the same length before the adapter is set.
	 */
	public class myAdapter extends BaseAdapter {
	    private LayoutInflater mLayoutInflater;
	    public myAdapter(Context context) {
	        mLayoutInflater = LayoutInflater.from(context);
	    }

	    public int getCount() {
	        return namelist.size();
	    }
	    public Object getItem(int position) {
	        return position;
	    }
	    public String getString(int position) {
	        return namelist.get(position).toString();
	    }
	    public long getItemId(int position) {
	        return position;
	    }

	    public View getView(int position, View convertView, ViewGroup parent) {
	    	ViewHolderCollection holder;
	        // The holder caches child views on the recycled row's tag, so findViewById runs once
	        // per inflated row.
	        if (convertView == null) {
	            convertView = mLayoutInflater.inflate(R.layout.item_colection, null);
	            holder = new ViewHolderCollection();
	            holder.image = (ImageView) convertView.findViewById(R.id.icon);
	            holder.date = (TextView) convertView.findViewById(R.id.date);
	            holder.monet = (TextView) convertView.findViewById(R.id.nnmon);
	            convertView.setTag(holder);
	        } else {
	        	holder = (ViewHolderCollection) convertView.getTag();
	        }
	        
	        holder.image.setImageDrawable(GetImageDrawable(idlist.get(position)));
	        holder.image.setMinimumWidth((int)(200/dpi));
	        holder.image.setMinimumHeight((int)(100/dpi));
	        holder.date.setText(namelist.get(position).toString());
	        // Shows owned over total, for example 3/10.
	        holder.monet.setText(countmonet.get(position).toString()+"/"+allmonet.get(position).toString());
	        // Compares int values rather than Integer references, which can differ for equal
	        // counts above the small cached range; equal counts, including 0/0, get buttonedit1.
	        if (countmonet.get(position).intValue()==allmonet.get(position).intValue())
	        	holder.monet.setBackgroundResource(R.drawable.buttonedit1);
	        else
	        	holder.monet.setBackgroundResource(R.drawable.buttonedit2);
	        
	        return (convertView);
	    }
	}

	/**
	 * doInBackground does nothing; the recount and refresh run in onPostExecute, on the UI thread.
	 */
	private class update_base extends AsyncTask<Void, Void, Void> {
	    
	    @Override
	    protected void onPostExecute(Void result) {
        	// Guards the case where the initial load has not yet set an adapter.
        	if (mAdapter!=null)
        	{
    			// Only owned counts are recomputed; names, ids and totals keep their loaded
    			// values.
    			fillcountmonet();
        		mAdapter.notifyDataSetChanged();
        	}
    	};

        @Override
        protected Void doInBackground(Void... params) {
        	return null;
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// SHOWMONET_REQUEST_CODE is the request code used when MonetActivity is started from a grid click; only an
    	// OK result triggers the recount.
    	if (requestCode == MyCode.SHOWMONET_REQUEST_CODE) {
    		if (resultCode == RESULT_OK) {
    			new update_base().execute();
    		}
    	}
    }
    
    static class ViewHolderCollection
    {
    	TextView date;
    	TextView monet;
    	ImageView image;
	}

	/**
	 * AUTO_FIT fits as many columns of 200/dpi width as the grid allows, then STRETCH_COLUMN_WIDTH
	 * spreads the leftover space across them.
	 */
	private void adjustGridView() {
		gridview.setNumColumns(GridView.AUTO_FIT);	
        gridview.setVerticalSpacing(15);
        gridview.setHorizontalSpacing(15);        
        gridview.setColumnWidth((int)(200/dpi));
        gridview.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
  	}    
    
	//  Закрытие базы данных
	public void CloseDB() {
		// Nulling both fields makes repeated calls harmless; each fill method calls this in
		// finally.
		if (database!=null)
		{
			database.close();
			database=null;
		}
		if (dbOpenHelper!=null)
		{
			dbOpenHelper.close();       
			dbOpenHelper=null;
		}
	}

	/**
	 * Finishes without setting a result.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

}
