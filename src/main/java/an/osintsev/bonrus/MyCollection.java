/*
 * Shows a per-section summary of a coin collection stored in SQLite as a table. onCreate reads
 * display and filter settings from two preference stores and starts create_base. Its worker thread
 * runs FillDate, which queries counts, rarity sums and a price estimate for each enabled section
 * into parallel lists and running totals. Back on the UI thread, CreateTable turns those lists
 * into a header row, one row per section and a totals row, and copies each row's text into
 * csvlist. FillDate opens the database and closes it through CloseDB at its end, so CreateTable
 * works only from the lists.
 */
package an.osintsev.bonrus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.util.ArrayList;

public class MyCollection extends Activity {	
	
	private ExternalDbOpenHelper dbOpenHelper;
	private SQLiteDatabase database;	
	/**
	 * Enabled section indexes from 0 to 21. Each index is also used as general._id in FillDate's
	 * queries, and every other per-section list is read at the same position.
	 */
	private ArrayList<Integer> idlist;
	private ArrayList<Integer> raritetlist;
	private ArrayList<Integer> valuelist;
	/**
	 * Number of rows with value>0 in a section, shown in brackets after valuelist's sum of copies.
	 */
	private ArrayList<Integer> diffvaluelist;
	/**
	 * Row count per section after the filters, including rows whose value is 0.
	 */
	private ArrayList<Integer> totalvaluelist;
	private ArrayList<String> namelist;	
	private ArrayList<Integer> rarlist;
	private ArrayList<String> pricelist;
	private ArrayList<ArrayList<String>> csvlist;
	/**
	 * Totals across all sections. FillDate adds to them as each section is read, and CreateTable
	 * shows them in the last row; sum_pricelist keeps the unrounded price sum.
	 */
	private int sum_raritetlist=0;
	private int sum_rarlist=0;
	private int sum_valuelist=0;
	private int sum_diffvaluelist=0;
	private int sum_totalvaluelist=0;
	private double	sum_pricelist=0;
	TableLayout table;
	TableLayout header;
	boolean b_rar=true;
	boolean b_obrazes=true;
	boolean b_pricerub=false;
	
	
	private SharedPreferences mSettings;
	SharedPreferences sp;
	/**
	 * Overwritten in onCreate, first with the stored index and then with the size passed to every
	 * setTextSize call.
	 */
	private int size_text=3;
	
	int width=0;
	
	/**
	 * Fraction of the display width for each of the six columns; the fractions add up to 1.0. On a
	 * 1080-pixel screen the columns get 432, 140, 86, 54, 54 and 313 pixels.
	 */
	private float[] colsize={(float)0.4,(float)0.13,(float)0.08,(float)0.05,(float)0.05,(float)0.29};
	
	/**
	 * Rate kept as text and parsed with Float.parseFloat wherever a price is converted. onCreate
	 * replaces it with the stored value or with R.string.kyrs.
	 */
	String valuedollar="55";

		/**
		 * Stays -1 when the setting is absent. In FillDate only 0 picks the two-argument
		 * ExternalDbOpenHelper constructor; any other value picks the three-argument one.
		 */
		private int path=-1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.table_general);				
		
	   idlist	=new ArrayList<Integer>();
	   raritetlist	=new ArrayList<Integer>();
	   valuelist	=new ArrayList<Integer>();
	   namelist=new ArrayList<String>();
	   rarlist=new ArrayList<Integer>();
	   diffvaluelist=new ArrayList<Integer>();
	   totalvaluelist=new ArrayList<Integer>();
	   pricelist=new ArrayList<String>();
	   csvlist=new ArrayList<ArrayList<String>>();
		
		
		table=(TableLayout)findViewById(R.id.table_main);	
		header=(TableLayout)findViewById(R.id.table_header);
	    	
		table.setStretchAllColumns(true);
		table.setShrinkAllColumns(true);
		header.setStretchAllColumns(true);
		header.setShrinkAllColumns(true);
		
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		// The setting is stored as a string index, and -1 marks it missing. In that case the index
		// comes from R.string.size_text.
		size_text=Integer.parseInt(sp.getString(getString(R.string.APP_PREFERENCES_SIZE_TEXT), "-1"));
		   if(size_text==-1)
				   size_text=Integer.parseInt(getResources().getString(R.string.size_text));
		   
		   // Maps an index from 0 to 8 to text sizes from 6 to 24, so index 4 gives 12. Any index
		   // outside that range gives 10.
		   switch(size_text){
		    case 0 :size_text=6;
		            break;
		    case 1 :size_text=8;
		            break;
		    case 2 :size_text=9;
		            break;
		    case 3 :size_text=10;
		            break;
		    case 4 :size_text=12;
		            break;
		    case 5 :size_text=14;
		            break;
		    case 6 :size_text=16;
		            break;
		    case 7 :size_text=20;
		            break;
		    case 8 :size_text=24;
		            break;
		    default:size_text=10;
		    		break;
		   }
		
		// b_rar and b_obrazes come from the default preferences and become SQL filters in
		// FillDate. path and valuedollar come from the private store named by
		// R.string.APP_PREFERENCES.
		b_rar=sp.getBoolean(getString(R.string.APP_PREFERENCES_RAR), true);
		b_obrazes=sp.getBoolean(getString(R.string.APP_PREFERENCES_OBRAZES), true);
		mSettings=getSharedPreferences(getResources().getString(R.string.APP_PREFERENCES),MODE_PRIVATE);
		path=mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH), -1);
		b_pricerub=sp.getBoolean(getString(R.string.APP_PREFERENCES_PRICERUB), false);
		valuedollar=mSettings.getString(getString(R.string.APP_PREFERENCES_APP_PREFERENCES_PRICERUBVALUE), getString(R.string.kyrs));
		
		this.setTitle(getResources().getString(R.string.mycollection));
		
		// All settings are read before the task starts, because FillDate reads these fields on the
		// worker thread.
		create_base cb=new create_base();
		cb.execute();
			
			       
	}
		
	/**
	 * Runs FillDate off the UI thread and then CreateTable on it, with an indeterminate progress
	 * dialog showing in between. CreateTable depends on FillDate having filled the lists first.
	 */
	private class create_base extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog WaitingDialog;
									
		@Override 
		protected void onPreExecute()
		{			
			WaitingDialog=ProgressDialog.show(MyCollection.this,getResources().getString(R.string.mycollectionhead),getResources().getString(R.string.createbody), true);			 						
		}
		
		@Override 
		protected void onPostExecute(Void result)  
		{			
			// The table is built before the dialog is dismissed, so the dialog stays up while the
			// views are added. The two checks skip dismissing a dialog that is missing or already
			// hidden.
			CreateTable();
			if(WaitingDialog!=null) if(WaitingDialog.isShowing()) WaitingDialog.dismiss();
		}
		
		@Override
		protected Void doInBackground(Void... urls)
		{
			FillDate();
						
			return null;
		}
	}	
	   	
	public void FillDate(){		
		Cursor cursor=null;
		try{	
			// Empties the per-section lists so that their positions start again at 0 and line up
			// with idlist.
			idlist.clear();
			namelist.clear();
			valuelist.clear();
			raritetlist.clear();
			rarlist.clear();
			diffvaluelist.clear();
			totalvaluelist.clear();
			pricelist.clear();
			
			// The helper is kept in a field so that CloseDB can close it after the queries.
			if(path==0) dbOpenHelper=new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME));
			else dbOpenHelper=new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME), 0);			
			
			database=dbOpenHelper.openDataBase();
			
			String	sraritet="";
			String sobrazes="";
			
			//Запись в массив данных.
			String query="";
			//Пробегаем по всем генеральным
			
			boolean[] checkgen={sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL0), true)&&sp.getBoolean(getString(R.string.APP_PREFERENCES_IM), true),
					sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL1), true)&&sp.getBoolean(getString(R.string.APP_PREFERENCES_IM), true),
					sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL2), true)&&sp.getBoolean(getString(R.string.APP_PREFERENCES_IM), true),
					sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL3), true)&&sp.getBoolean(getString(R.string.APP_PREFERENCES_IM), true),
					sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL4), true)&&sp.getBoolean(getString(R.string.APP_PREFERENCES_IM), true),
					sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL5), true)&&sp.getBoolean(getString(R.string.APP_PREFERENCES_IM), true),
					sp.getBoolean(getString(R.string.APP_PREFERENCES_VREM), true),
				    sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL7), true)&&sp.getBoolean(getString(R.string.APP_PREFERENCES_RSFSR), true),
		            sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL8), true)&&sp.getBoolean(getString(R.string.APP_PREFERENCES_RSFSR), true),
		        	sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL9), true)&&sp.getBoolean(getString(R.string.APP_PREFERENCES_RSFSR), true),
		        	sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL10), true)&&sp.getBoolean(getString(R.string.APP_PREFERENCES_RSFSR), true),
		        	sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL11), true)&&sp.getBoolean(getString(R.string.APP_PREFERENCES_RSFSR), true),
		        	sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL12), true)&&sp.getBoolean(getString(R.string.APP_PREFERENCES_RSFSR), true),
		        	sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL13), true)&&sp.getBoolean(getString(R.string.APP_PREFERENCES_USSR), true),
		        	sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL14), true)&&sp.getBoolean(getString(R.string.APP_PREFERENCES_USSR), true),
		        	sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL15), true)&&sp.getBoolean(getString(R.string.APP_PREFERENCES_USSR), true),
		        	sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL16), true)&&sp.getBoolean(getString(R.string.APP_PREFERENCES_USSR), true),
		        	sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL17), true)&&sp.getBoolean(getString(R.string.APP_PREFERENCES_USSR), true),
		        	sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL18), true)&&sp.getBoolean(getString(R.string.APP_PREFERENCES_USSR), true),
		        	sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL19), true)&&sp.getBoolean(getString(R.string.APP_PREFERENCES_RF), true),
		        	sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL20), true)&&sp.getBoolean(getString(R.string.APP_PREFERENCES_RF), true),
		        	sp.getBoolean(getString(R.string.APP_PREFERENCES_SENNIE), true)};
			
			// checkgen has 22 entries, one per section. Entries 0–5 need their own switch and
			// APP_PREFERENCES_IM, 6 needs only VREM, 7–12 need RSFSR, 13–18 need USSR, 19–20 need
			// RF, and 21 needs only SENNIE. Each enabled index is kept together with its name from
			// collectionrazdel, so turning off USSR removes sections 13 to 18 at once.
			for(int i=0; i<22; i++){
					if(checkgen[i]){
						idlist.add(i);
						namelist.add(getResources().getStringArray(R.array.collectionrazdel)[i]);						
					}					
		       }			
			
			// Both filters are appended to every query below. With b_rar false, rows with raritet
			// 2 are excluded everywhere, so the rarity-2 sum is 0 for every section.
			if(b_rar==false) sraritet=" and monets.raritet!=2 ";
			// When b_obrazes is off, rows whose dvor matches this LIKE pattern are excluded.
			if(b_obrazes==false) sobrazes=" and not(dvor LIKE '%бразец%')";
			
   		    // Each section runs five queries in a fixed order and appends to the lists in that
   		    // order, ending with pricelist. The size of pricelist therefore counts the sections
   		    // that finished, which the catch block relies on.
   		    for(int i=0; i<idlist.size();i++){							
				//Определяем total по разделу
				int k=0;
			     // count(monets.value) counts every row with a non-null value, including those
			     // with value 0, so it gives the section's size after the filters.
			     query="select count(monets.value) from monets INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id INNER JOIN general On subgeneral.id_general = general._id where general._id="
			       		+Integer.toString(idlist.get(i))+sraritet+sobrazes;   						
					//Выполняем запрос
				  cursor	= database.rawQuery(query, null);
				    // An aggregate query returns a single row, so the loop reads it once; k keeps
				    // 0 if no row comes back.
				    while (cursor.moveToNext()) {	
						k= cursor.getInt(0);   		
					} 
				  totalvaluelist.add(k);
				  sum_totalvaluelist+=k;
				  cursor.close();
				//Определяем valuelist by разделу  и diffvaluelist
				  int k1=0;
				  int k2=0;
			     // sum gives the number of copies and count gives the number of rows among those
			     // with value>0. For example, rows with values 3, 1 and 0 give 4 and 2, which
			     // CreateTable shows as "4(2)".
			     query="select sum(monets.value),count(monets.value) from monets INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id INNER JOIN general On subgeneral.id_general = general._id where general._id="
			       		+Integer.toString(idlist.get(i))+" and monets.value>0"+sraritet+sobrazes;   						
					//Выполняем запрос
						cursor=database.rawQuery(query, null);
				    while (cursor.moveToNext()) {	
						k1= cursor.getInt(0);  
						k2= cursor.getInt(1);  
					} 
				  valuelist.add(k1);
				  diffvaluelist.add(k2);
				  sum_valuelist+=k1;
				  sum_diffvaluelist+=k2;
				  cursor.close();
				  //Определяем rarlist by разделу
			     k=0;
			     // Rows with quality 7 are left out of this rarity-2 sum and of the rarity-1 sum
			     // below.
			     query="select sum(monets.value) from monets INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id INNER JOIN general On subgeneral.id_general = general._id where general._id="
			       		+Integer.toString(idlist.get(i))+" and monets.raritet=2 and monets.quality<>7"+sraritet+sobrazes;   						
					//Выполняем запрос
						cursor=database.rawQuery(query, null);
				    while (cursor.moveToNext()) {	
						k= cursor.getInt(0);  						
					} 
				  rarlist.add(k);
				  sum_rarlist+=k;
				  cursor.close();
				//Определяем raritetlist by разделу						
				     k=0;
				     query="select sum(monets.value) from monets INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id INNER JOIN general On subgeneral.id_general = general._id where general._id="
				       		+Integer.toString(idlist.get(i))+" and monets.raritet=1 and monets.quality<>7"+sraritet+sobrazes;   						
							//Выполняем запрос
					    cursor=database.rawQuery(query, null);
					    while (cursor.moveToNext()) {								
							k= cursor.getInt(0);  						
						} 
					  raritetlist.add(k);
					  sum_raritetlist+=k;
					  cursor.close();
				//Определяем pricelist by разделу
					  
					  double k3=0;
					     // Only rows with value>0 and raritet 0 or 1 add to the price, so rarity-2
					     // rows never count toward it.
					     query="select monets.nominal,monets.price,monets.value,monets.id_subgeneral,monets.quality,monets._id,monets.myprice from monets INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id INNER JOIN general On subgeneral.id_general = general._id where general._id="
					       		+Integer.toString(idlist.get(i))+" and monets.value>0 and monets.raritet<2"+sraritet+sobrazes;   						
								//Выполняем запрос
						    cursor=database.rawQuery(query, null);
						    int nom=0;
						    int value=0;
						    int id_subgeneral=0;
						    int quality=0;
						    
						    int id=0;
						    String myprice="";
						    
						    while (cursor.moveToNext()) {								
							    nom= cursor.getInt(0);						    
							    value= cursor.getInt(2);
							    String pr=cursor.getString(1);
							    id_subgeneral= cursor.getInt(3);
							    quality=cursor.getInt(4);
							    
							    id=cursor.getInt(5);
							    myprice=cursor.getString(6);
							    
							    // A non-empty myprice is multiplied by value as it stands, with no
							    // rate applied. Otherwise a catalogue price goes through GetPrice.
							    // When there is no catalogue price, the nominal is used instead,
							    // except for quality 7, which adds nothing.
							    if(myprice.equals("")) {
							    
							    // An empty catalogue price is no price, like "0", so the
							    // nominal counts (GetPrice would return null for it).
							    if(!pr.equals("0")&&!pr.equals("")) k3+=((float)value*Float.parseFloat(GetPrice(pr,quality,myprice)));							    
							    else if(quality!=7) {
							    	// In dollar mode the nominal is divided by the rate, and in
							    	// rouble mode it is used as is. For example, value 2 and
							    	// nominal 10 with rate 55 give 2 × 10 / 55 ≈ 0.36 in dollars,
							    	// or 20 in roubles.
							    	float rate=1;
							    	if(!b_pricerub) rate=Float.parseFloat(valuedollar);
							    	k3+=((float)value*Float.parseFloat(cursor.getString(0))/rate);							    	
							    }
							    
							    }
							    else k3+=((float)value*Float.parseFloat(myprice));
							    // the nominal has to be a number
							    Float.parseFloat(cursor.getString(0));
							} 
						  
						  // The section price is rounded half up to one decimal, but sum_pricelist
						  // takes the unrounded k3, so the total is rounded from the raw sum. For
						  // example, two sections of 0.34 each show 0.3, and the total shows 0.7.
						  pricelist.add(new BigDecimal(k3).setScale(1, BigDecimal.ROUND_HALF_UP).toString());						    
						  sum_pricelist+=k3;
						  cursor.close();
						  
					  
						  
   		                     							  
						  cursor.close();  	
   		                     							   		
   		    }
		}catch(final Throwable t){
			// Only the sections whose every value was read stay, so CreateTable finds a value in
			// each list for each of them.
			idlist.subList(pricelist.size(), idlist.size()).clear();
			namelist.subList(pricelist.size(), namelist.size()).clear();
			if(cursor!=null) cursor.close();
			// FillDate runs on the AsyncTask worker thread, so the Toast has to be posted to the
			// UI thread.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(MyCollection.this, getString(R.string.ShowCollectionError)+t.toString(),Toast.LENGTH_LONG).show();
				}
			});
		
		}

		// Runs after both the normal path and the catch block, so the database is closed before
		// onPostExecute builds the table.
		CloseDB();
		   		
	}
	
	/**
	 * Returns myprice unchanged when it is non-empty, and "0" for quality 7. In rouble mode the
	 * catalogue price is multiplied by valuedollar and rounded to a whole number: 1.5 × 55 = 82.5
	 * gives "83". In dollar mode it is returned as parsed.
	 */
	private String GetPrice(String pricel, int quality, String myprice) {
		
		// Returns null for an empty catalogue price before myprice is checked. FillDate avoids
		// this case by testing for an empty price before it calls.
		if(pricel.equals("")) return null;
		
		if(!myprice.equals("")) return myprice.toString();
		
		float rate=1;
    	if(b_pricerub) rate=Float.parseFloat(valuedollar);
		
    	
		String rezult="0";
		
		// quality 7 keeps "0" in both modes. In dollar mode the rate is 1, so a price of "2.5"
		// comes back as 2.5.
		if(quality!=7)  rezult=Float.toString(Float.parseFloat(pricel)*rate);
    
		
		if(b_pricerub){
	    	if(quality!=7) rezult=""+new BigDecimal(Float.parseFloat(rezult)).setScale(0, BigDecimal.ROUND_HALF_UP);
        }		
		return rezult;
	}

	/**
	 * Must run on the UI thread after FillDate. It reads idlist, namelist and the five value lists
	 * at the same index. It appends to header, table and csvlist without clearing them, so each
	 * call adds another set of rows.
	 */
	public void CreateTable(){
		
		//получаем ширину дисплея
		width=getWindowManager().getDefaultDisplay().getWidth();
	
		//Добавляем строку заголовка
		TableRow tableRow= new TableRow(this);
		tableRow.setGravity(Gravity.CENTER);
		ArrayList<String> csv2=new ArrayList<String>();
		
		// 6 must match the lengths of TableList and colsize. The colours of header columns 3 and
		// 4 mark the two rarity columns.
		for(int i=0; i<6; i++){
			TextView tv=new TextView(this);
			tv.setText(getResources().getStringArray(R.array.TableList)[i]);
			tv.setTypeface( Typeface.DEFAULT_BOLD);
			tv.setGravity(Gravity.CENTER_HORIZONTAL);				
			tv.setTextSize(size_text);
			tv.setBackgroundResource(R.drawable.table_main);
			
			if(i==3) tv.setTextColor(getResources().getColor(R.color.BYellow));
			else if(i==4) tv.setTextColor(getResources().getColor(R.color.raritet2));
			else tv.setTextColor(getResources().getColor(R.color.Black));
			
			
			tv.setWidth((int)(width*colsize[i]));
			
			tableRow.addView(tv);
			
			csv2.add(tv.getText().toString());
		}			
			
		// The header row goes into its own TableLayout, apart from the section and total rows in
		// table. The columns still line up because both layouts take their widths from colsize.
		header.addView(tableRow);
		csvlist.add(csv2);
				
		// Adds one row per enabled section, with its cells in header order: name, value(diff),
		// total, rarity-1 sum, rarity-2 sum and price.
		for(int i=0; i<idlist.size(); i++){	
		
		TableRow tableRow1= new TableRow(this);
		tableRow1.setGravity(Gravity.CENTER);
		
		TextView tv=new TextView(this);
		tv.setWidth((int)(width*colsize[0]));
		tv.setGravity(Gravity.LEFT);
		tv.setText(namelist.get(i).toString());
		tv.setTextSize(size_text);
		tv.setBackgroundResource(R.drawable.table_bk);
		tv.setTypeface( Typeface.SERIF);
		tableRow1.addView(tv);
			
		ArrayList<String> csv=new ArrayList<String>();
		csv.add(namelist.get(i).toString());
		
		 tv=new TextView(this);
		 tv.setWidth((int)(width*colsize[1]));
		 tv.setGravity(Gravity.CENTER_HORIZONTAL);
		 tv.setText(Integer.toString(valuelist.get(i))+"("+Integer.toString(diffvaluelist.get(i))+')');
		 tv.setTextSize(size_text);
		 tv.setBackgroundResource(R.drawable.table_bk);
		 tv.setTypeface(Typeface.SERIF);
			
		 tableRow1.addView(tv);
		 csv.add(Integer.toString(valuelist.get(i))+"("+Integer.toString(diffvaluelist.get(i))+')');
			
		 tv=new TextView(this);
		 tv.setWidth((int)(width*colsize[2]));
		 tv.setGravity(Gravity.CENTER_HORIZONTAL);
		 tv.setText(Integer.toString(totalvaluelist.get(i)));
		 tv.setTextSize(size_text);
		 tv.setTypeface(	Typeface.SERIF);
		 tv.setBackgroundResource(R.drawable.table_bk);
			
		 tableRow1.addView(tv);
		 csv.add(Integer.toString(totalvaluelist.get(i)));
			
		 tv=new TextView(this);
		 tv.setWidth((int)(width*colsize[3]));
			
		 tv.setGravity(Gravity.CENTER_HORIZONTAL);
		 tv.setText(Integer.toString(raritetlist.get(i)));
		 tv.setTextSize(size_text);
		 tv.setTypeface(	Typeface.SERIF);
		 tv.setBackgroundResource(R.drawable.table_bk);
			
		 tableRow1.addView(tv);
		 csv.add(Integer.toString(raritetlist.get(i)));
			
		 tv=new TextView(this);
		 tv.setWidth((int)(width*colsize[4]));
			
		 tv.setGravity(Gravity.CENTER_HORIZONTAL);
		 tv.setText(Integer.toString(rarlist.get(i)));
		 tv.setTextSize(size_text);
		 tv.setTypeface(	Typeface.SERIF);
		 tv.setBackgroundResource(R.drawable.table_bk);
			
		 tableRow1.addView(tv);
		 csv.add(Integer.toString(rarlist.get(i)));
			
		 tv=new TextView(this);
		 tv.setWidth((int)(width*colsize[5]));	
		 tv.setGravity(Gravity.CENTER_HORIZONTAL);
		 // The "$" suffix appears only on screen and only in dollar mode; the csv row gets the
		 // bare number.
		 String val=pricelist.get(i);
		 if(!b_pricerub) val+="$";		 
		 tv.setText(val);
		 tv.setTextSize(size_text);
		 tv.setTypeface(	Typeface.SERIF);
		 tv.setBackgroundResource(R.drawable.table_bk);
			
		 tableRow1.addView(tv);	
		 csv.add(pricelist.get(i).toString());
			
		
		 table.addView(tableRow1);
		 csvlist.add(csv);	
		
		}
		
		//ИТОГО
		 TableRow tableRow2= new TableRow(this);
		 tableRow2.setGravity(Gravity.CENTER);
		
			TextView tv2=new TextView(this);
			tv2.setWidth((int)(width*colsize[0]));
			tv2.setGravity(Gravity.RIGHT);
			// The screen label ends with a colon and spaces, while the csv copy holds only the
			// plain text of R.string.total.
			tv2.setText(getResources().getString(R.string.total)+":  ");
			tv2.setTextSize(size_text);
			tv2.setBackgroundResource(R.drawable.table_main);
			tv2.setTypeface( Typeface.DEFAULT_BOLD);
			tableRow2.addView(tv2);
			
			ArrayList<String> csv=new ArrayList<String>();
			csv.add(getResources().getString(R.string.total));
			
			tv2=new TextView(this);
			tv2.setWidth((int)(width*colsize[1]));
			tv2.setGravity(Gravity.CENTER_HORIZONTAL);
			tv2.setText(Integer.toString(sum_valuelist)+"("+Integer.toString(sum_diffvaluelist)+')');
			tv2.setTextSize(size_text);
			tv2.setBackgroundResource(R.drawable.table_main);
			tv2.setTypeface( Typeface.DEFAULT_BOLD);
			tableRow2.addView(tv2);
			
			csv.add(Integer.toString(sum_valuelist)+"("+Integer.toString(sum_diffvaluelist)+')');
			
			tv2=new TextView(this);
			tv2.setWidth((int)(width*colsize[2]));
			tv2.setGravity(Gravity.CENTER_HORIZONTAL);
			tv2.setText(Integer.toString(sum_totalvaluelist));
			tv2.setTextSize(size_text);
			tv2.setTypeface(Typeface.DEFAULT_BOLD);
			tv2.setBackgroundResource(R.drawable.table_main);
			tableRow2.addView(tv2);
			csv.add(Integer.toString(sum_totalvaluelist));
			
			tv2=new TextView(this);
			tv2.setWidth((int)(width*colsize[3]));
			tv2.setGravity(Gravity.CENTER_HORIZONTAL);
			tv2.setText(Integer.toString(sum_raritetlist));
			tv2.setTextSize(size_text);
			tv2.setTypeface(Typeface.DEFAULT_BOLD);
			tv2.setBackgroundResource(R.drawable.table_main);
			tableRow2.addView(tv2);
			csv.add(Integer.toString(sum_raritetlist));
			
			tv2=new TextView(this);
			tv2.setWidth((int)(width*colsize[4]));
			tv2.setGravity(Gravity.CENTER_HORIZONTAL);
			tv2.setText(Integer.toString(sum_rarlist));
			tv2.setTextSize(size_text);
			tv2.setTypeface(Typeface.DEFAULT_BOLD);
			tv2.setBackgroundResource(R.drawable.table_main);
			tableRow2.addView(tv2);
			csv.add(Integer.toString(sum_rarlist));
			
			tv2=new TextView(this);
			tv2.setWidth((int)(width*colsize[5]));
			tv2.setGravity(Gravity.CENTER_HORIZONTAL);
			// Uses the same half-up rounding to one decimal as each section price, and the same
			// "$" rule.
			String val=""+new BigDecimal(sum_pricelist).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
            if(!b_pricerub) val+="$";
			tv2.setText(val);
			tv2.setTextSize(size_text);
			tv2.setTypeface(Typeface.DEFAULT_BOLD);
			tv2.setBackgroundResource(R.drawable.table_main);
			tableRow2.addView(tv2);
			
			csv.add(new BigDecimal(sum_pricelist).setScale(1, BigDecimal.ROUND_HALF_UP).toString());
			
			table.addView(tableRow2);	
			
			csvlist.add(csv);
	}
	
		
	/**
	 * Closes the database before its helper and sets both to null, so a second call does nothing.
	 */
	public void CloseDB(){
		if(database!=null){
			database.close();
			database=null;
		}
		if(dbOpenHelper!=null){
			dbOpenHelper.close();
			dbOpenHelper=null;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.col_menu, menu);
		return true;
	}
			
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();		
		// Only mCollection is handled here, by opening AboutCollection; every other item goes to
		// the default handling.
		if (id == R.id.mCollection) {
			startActivity(new Intent(MyCollection.this, AboutCollection.class));
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
}
