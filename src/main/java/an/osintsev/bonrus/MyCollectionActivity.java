/*
 * Shows a collection summary: how many banknotes and kinds are held, their total value, and how
 * many are rare. onCreate reads the settings first, because the database location, currency flag
 * and exchange rate they hold steer the later queries and conversions. Each fill method opens the
 * database through the shared dbOpenHelper and database fields, runs one query over monets joined
 * to subgeneral and general, writes one TextView and closes the database with CloseDB. Those
 * fields are shared and cleared after each method, so the fill methods must run one after another,
 * never overlapping.
 */
package an.osintsev.bonrus;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;

public class MyCollectionActivity extends Activity {
	/**
	 * Named preference file holding the database location and the exchange rate. The rarity and
	 * currency flags come instead from the default preferences in sp.
	 */
	private SharedPreferences mSettings;
	private ExternalDbOpenHelper dbOpenHelper;
	private  SQLiteDatabase database;
	private String QWhere;
	private TextView nmonet;
	private TextView nprice;
	private TextView stat;
	private TextView rmonet;
	String text;
	SharedPreferences sp;
	int nn=0;
	int kk=0;
	boolean b_rar=true;
	boolean b_donate=true;
	boolean b_pricerub=false;
	String znak="";
	/**
	 * Exchange rate as text. The initial "33" is replaced in onCreate by the stored value or the
	 * R.string.kyrs default, and it is parsed with Float.parseFloat each time it is used.
	 */
	String valuedollar="33";
	/**
	 * Database location from settings. 0 picks the two-argument ExternalDbOpenHelper constructor;
	 * any other value, including the default -1, picks the three-argument one with 0.
	 */
	private int path=-1;
	final boolean[] mBool = new boolean[15];
	final boolean[] mBool2 = new boolean[4];
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycollection);
		mSettings=getSharedPreferences(getResources().getString(R.string.APP_PREFERENCES), Context.MODE_PRIVATE);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		b_rar=sp.getBoolean(getString(R.string.APP_PREFERENCES_RAR),true);
		path=mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH),-1);
		nmonet=(TextView)findViewById(R.id.textAllMonetColection);
		nprice=(TextView)findViewById(R.id.textAllPrice);
		rmonet=(TextView) findViewById(R.id.textRaritetMonet);
		b_pricerub=sp.getBoolean(getString(R.string.APP_PREFERENCES_PRICERUB),false);
		valuedollar=mSettings.getString(getString(R.string.APP_PREFERENCES_APP_PREFERENCES_PRICERUBVALUE),getString(R.string.kyrs));
		// A dollar sign follows the total only when prices are shown in dollars; with roubles the
		// suffix is empty.
		if(!b_pricerub)
		{
			znak="$";
		}else{znak="";}
		// The settings must be read before these calls, since fillprice uses b_pricerub and
		// valuedollar. Each call opens and closes the database in turn.
		fillallmonet();
		fillprice();
		fillraritet();
	}
	/**
	 * Closes the screen whichever view was clicked.
	 */
	public void onClick(View v) {
		finish();
	}
	private void fillstat(int idgeneral){
		try{
			if(path==0){
				dbOpenHelper = new ExternalDbOpenHelper(this, this.getResources().getString(R.string.DB_NAME));
			}else{
				dbOpenHelper = new ExternalDbOpenHelper(this, this.getResources().getString(R.string.DB_NAME), 0);}
			database=dbOpenHelper.openDataBase();
			
			String rarWhere="";
			if(!b_rar){rarWhere=" and monets.raritet!=2 ";}
			String querystr="select count(monets.value) from monets INNER JOIN subgeneral On " +
					            "monets.id_subgeneral = subgeneral._id INNER JOIN general On subgeneral.id_general = general._id " +
					            "where general._id="+Integer.toString(idgeneral)+rarWhere;
			Cursor result=database.rawQuery(querystr, null);
			while (result.moveToNext()) { 
				   nn=result.getInt(0);
			}
				result.close();
			String querystr2="select count(monets.value) from monets INNER JOIN subgeneral On " +
				            "monets.id_subgeneral = subgeneral._id INNER JOIN general On subgeneral.id_general = general._id " +
				            "where general._id="+Integer.toString(idgeneral)+" and monets.value>0"+rarWhere;
			Cursor result2=database.rawQuery(querystr2, null);
			while (result2.moveToNext()) { 
				   kk=result2.getInt(0);
			}
				result2.close();
		}
		catch(Throwable t)
		{
			Toast.makeText(this, "Ошибка при работе с базой: "+t.toString(), Toast.LENGTH_LONG).show();
		}
		CloseDB();
	}
	private void fillallmonet(){
		try{
			if(path==0){
				dbOpenHelper = new ExternalDbOpenHelper(this, this.getResources().getString(R.string.DB_NAME));
			}else{
				dbOpenHelper = new ExternalDbOpenHelper(this, this.getResources().getString(R.string.DB_NAME), 0);}
			database=dbOpenHelper.openDataBase();
			// sum(value) counts every copy held, and count(value) counts the kinds with at least
			// one copy. For example, values 2, 1 and 3 show as "6(3)".
			String querystr="select sum(monets.value),count(monets.value) from monets INNER JOIN subgeneral On " +
					            "monets.id_subgeneral = subgeneral._id INNER JOIN general On subgeneral.id_general = general._id where monets.value>0";
			Cursor result=database.rawQuery(querystr, null);
			int total=0;
			int kinds=0;
			// An aggregate without GROUP BY yields a single row, so this loop reads it once.
			while (result.moveToNext()) { 
				   total=result.getInt(0);
				   kinds=result.getInt(1);
			}
				result.close();
			nmonet.setText("Банкнот в коллекции: "+Integer.toString(total)+"("+Integer.toString(kinds)+")");
		}
		catch(Throwable t)
		{
			Toast.makeText(this, "Ошибка при работе с базой: "+t.toString(), Toast.LENGTH_LONG).show();
		}
		// Runs after the catch as well, so the database is closed whether or not the query failed.
		CloseDB();
	}
	private void fillraritet(){
		try{
			if(path==0){
				dbOpenHelper = new ExternalDbOpenHelper(this, this.getResources().getString(R.string.DB_NAME));
			}else{
				dbOpenHelper = new ExternalDbOpenHelper(this, this.getResources().getString(R.string.DB_NAME), 0);}
			database=dbOpenHelper.openDataBase();
			// Counts copies of rare entries only (raritet 2) and leaves out rows with quality 7.
			String querystr="select sum(monets.value) from monets INNER JOIN subgeneral On " +
		                        "monets.id_subgeneral = subgeneral._id INNER JOIN general On subgeneral.id_general = general._id where monets.raritet=2 and monets.quality!=7";
			Cursor result=database.rawQuery(querystr, null);
			int rare=0;
			while (result.moveToNext()) { 
				   rare=result.getInt(0);
			}
				result.close();
			rmonet.setText("Раритетных банкнот: "+Integer.toString(rare));
			// Hides the line when there are no rare notes.
			if(rare==0){rmonet.setVisibility(View.GONE);}else{rmonet.setVisibility(View.VISIBLE);}
		}
		catch(Throwable t)
		{
			Toast.makeText(this, "Ошибка при работе с базой: "+t.toString(), Toast.LENGTH_LONG).show();
		}
		CloseDB();
	}
	private void fillprice() {
		try {
			if (path == 0) {
				dbOpenHelper = new ExternalDbOpenHelper(this, this.getResources().getString(R.string.DB_NAME));
			} else {
				dbOpenHelper = new ExternalDbOpenHelper(this, this.getResources().getString(R.string.DB_NAME), 0);
			}
			database = dbOpenHelper.openDataBase();
			// Rare entries (raritet 2) and entries with no copies are left out of the total.
			String querystr = "select monets.nominal,monets.price,monets.value,monets.id_subgeneral,monets.quality,monets._id,monets.myprice from monets INNER JOIN subgeneral On " +
					"monets.id_subgeneral = subgeneral._id INNER JOIN general On subgeneral.id_general = general._id " +
					"where monets.raritet<2 and monets.value>0";
			Cursor result = database.rawQuery(querystr, null);
			double price = 0.0;
			float cost = 0;
			float temp = 0;
			int quantity=0;
			int quality=0;
			// Each row adds quantity times one unit price, chosen in this order. First the user's
			// own myprice when set, whatever the quality; else the catalogue price through
			// GetPrice; else the nominal, which is skipped for quality 7.
			while (result.moveToNext()) {
				quantity = result.getInt(2);
				String cell = result.getString(1);
				quality = result.getInt(4);
				String myprice = result.getString(6);
				if(!myprice.equals("")){
					temp=Float.parseFloat(myprice);
					cost =quantity * temp;
					price = price + cost;
				}else {
					// An empty catalogue price is no price, like "0": the nominal counts.
					if (!cell.equals("0") && !cell.equals("")) {
						temp = Float.parseFloat(GetPrice(cell, quality));
						cost = quantity * temp;
						price = price + cost;
					} else {
						if (quality != 7) {
							float dollar = 1;
							if (!b_pricerub) {
								dollar = Float.parseFloat(valuedollar);
							}
							// With dollar display the nominal is divided by the rate: nominal 66,
							// rate 33 and 2 copies add 2 * 66 / 33 = 4.0. With roubles, dollar
							// stays 1 and the nominal is added as it is.
							price = price + (quantity * Float.parseFloat(result.getString(0)) / dollar);
						}
					}
				}
			}
			result.close();
			// Rounds half up to two places, so a sum of 99.0 shows as 99.00.
			nprice.setText("Общая стоимость: " + new BigDecimal(price).setScale(2, BigDecimal.ROUND_HALF_UP) + " " + znak);
		} catch (Throwable t) {
			Toast.makeText(this, "Ошибка при работе с базой: " + t.toString(), Toast.LENGTH_LONG).show();
		}
		CloseDB();
	}
	/**
	 * Converts a catalogue price to the display currency. With roubles it is multiplied by the
	 * rate, so "1.5" at rate 33 becomes "49.5". A non-empty price with quality 7 gives "0", and an
	 * empty price gives null.
	 */
	private String GetPrice(String s, int q){
		String cell="";
		if(s.equals("")){return null;}else{
		float dollar=1;
		if(b_pricerub){dollar=Float.parseFloat(valuedollar);}
		if(q!=7){cell=Float.toString(Float.parseFloat(s) * dollar); }else{cell="0";}}
		return cell;
	}
	/**
	 * Nulling both fields after closing lets a repeated call, or a call when nothing was opened,
	 * skip them. Each fill method can then create a fresh helper.
	 */
	public void CloseDB(){
		if(database!=null) {
			database.close();
			database = null;
		}
		if(dbOpenHelper!=null) {
			dbOpenHelper.close();
			dbOpenHelper = null;
		}
	}
}
