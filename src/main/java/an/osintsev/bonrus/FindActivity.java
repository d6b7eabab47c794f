/*
 * Turns search filters from three spinners, two text fields and several stored preferences into an
 * SQL fragment, a WHERE clause followed by ORDER BY, and opens SearchActivity with it as an intent
 * extra. onCreate reads the flags once and binds the spinners to their adapters. button_Click then
 * rebuilds the shared Query string from those flags and the current widget values on each press.
 * Coin groups 7 through 18 can only be included when mozg is true.
 */
package an.osintsev.bonrus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Calendar;

public class FindActivity extends Activity {
	Spinner sValue, sRaritet, sNominal;
	EditText eYear,eComment;
    String Query;
    /**
     * Indexed by the nominal spinner position minus one, because position 0 means no nominal
     * filter; for example position 3 gives "0.03", which is inserted into the SQL as a bare
     * number.
     */
    String[] nValueInt={"0.01","0.02","0.03", "0.05","0.1","0.15","0.2", "0.5","1","2","3","5","10","15","20","25","40","50","100","200","250","500","1000","5000","10000","15000","25000","50000","100000","500000"};
    private SharedPreferences mSettings;
	SharedPreferences sp;
	boolean mozg=false;
	private ArrayList<String> listRazdel;
	private ArrayList<Integer> idRazdel;
	int count_razdel=15;

	/**
	 * One flag per general._id from 0 to 21; when mBool[i] is true, the query accepts rows with
	 * general._id equal to i.
	 */
	final boolean [] mBool= new boolean[22]; //0-группы

	/**
	 * Both default to true; when false, button_Click adds a clause that drops rarity-2 coins or
	 * coins whose dvor text matches the pattern.
	 */
	boolean b_rar=true,obrazes=true;

    @SuppressWarnings("unchecked")
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find);
    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        sValue = (Spinner) findViewById(R.id.spinValue);
        sRaritet = (Spinner) findViewById(R.id.spinRaritet);
        sNominal = (Spinner) findViewById(R.id.spinNominal);
        eYear = (EditText) findViewById(R.id.editYear);
        eComment = (EditText) findViewById(R.id.editComment);
        listRazdel = new ArrayList<String>();
		idRazdel = new ArrayList<Integer>();

        // mozg comes first from the app-private preferences file; only when it is false are the
        // two stored integers compared against the current calendar.
        mSettings = getSharedPreferences(getResources().getString(R.string.APP_PREFERENCES), Context.MODE_PRIVATE);
        mozg = mSettings.getBoolean(getResources().getString(R.string.APP_PREFERENCES_TYPEMOZG),false);
        if  (!mozg){
        int adsDay = mSettings.getInt(getString(R.string.APP_PREFERENCES_ADSDAY), 0);
    	int adsMonth = mSettings.getInt(getString(R.string.APP_PREFERENCES_ADSMONTH), 0);
    	Calendar calendar = Calendar.getInstance();
    	Integer Month = calendar.get(Calendar.WEEK_OF_YEAR);
    	Integer Day = calendar.get(Calendar.DAY_OF_MONTH);
    	    	
    	// Both values must match, for example stored 12 and 5 need WEEK_OF_YEAR 12 and
    	// DAY_OF_MONTH 5; the result is only held in the field and is not written back to
    	// preferences here.
    	if ((Month==adsMonth) && (Day==adsDay))
    		mozg=true;}
    	// The search options below come from the default preferences, a separate store from
    	// mSettings above.
    	sp = PreferenceManager.getDefaultSharedPreferences(this);	
        /*дополнительные параметры*/
    	b_rar= sp.getBoolean(getString(R.string.APP_PREFERENCES_RAR), true); 
    	obrazes= sp.getBoolean(getString(R.string.APP_PREFERENCES_OBRAZES), true); 
    	//групппы монет
    	mBool[0]= sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL0), true); 
    	mBool[1]= sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL1), true);
    	mBool[2]= sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL2), true); 
    	mBool[3]= sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL3), true); 
    	mBool[4]= sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL4), true); 
    	mBool[5]= sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL5), true); 
    	mBool[6]= sp.getBoolean(getString(R.string.APP_PREFERENCES_VREM), true); 
    	// Groups 7 to 18 are ANDed with mozg, so they stay off whenever mozg is false, whatever
    	// the stored preference says.
    	mBool[7]= sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL7), true)&&mozg;
    	mBool[8]= sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL8), true)&&mozg;
    	mBool[9]= sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL9), true)&&mozg;
    	mBool[10]= sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL10), true)&&mozg;
    	mBool[11]= sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL11), true)&&mozg;  
    	mBool[12]= sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL12), true)&&mozg;
    	mBool[13]= sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL13), true)&&mozg;
    	mBool[14]= sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL14), true)&&mozg;
        mBool[15]= sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL15), true)&&mozg;
        mBool[16]= sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL16), true)&&mozg;
        mBool[17]= sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL17), true)&&mozg;
        mBool[18]= sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL18), true)&&mozg;
		mBool[19]= sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL19), true);
		mBool[20]= sp.getBoolean(getString(R.string.APP_PREFERENCES_GENERAL20), true);
        mBool[21]= sp.getBoolean(getString(R.string.APP_PREFERENCES_SENNIE), true);
        
        
        ArrayAdapter<CharSequence> adapterVal = ArrayAdapter.createFromResource(this, R.array.monet_raritet, android.R.layout.simple_spinner_item);
        ArrayAdapter<String> adapterRaz = new ArrayAdapter<String>(this,  android.R.layout.simple_spinner_item,listRazdel); 
        adapterVal.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapterRaz.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                
        ArrayAdapter<CharSequence> adapterNot = ArrayAdapter.createFromResource(this, R.array.monet_style, android.R.layout.simple_spinner_item);
        adapterNot.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ArrayAdapter<CharSequence>adapterNom = ArrayAdapter.createFromResource(this, R.array.nominal_style, android.R.layout.simple_spinner_item);
        adapterNom.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
          
        
        // button_Click maps each spinner's selected position to a clause by number, so the order
        // of the monet_style, monet_raritet and nominal_style arrays must stay aligned with those
        // switch cases and with nValueInt.
        sValue.setAdapter(adapterNot);
        sRaritet.setAdapter(adapterVal);
        sNominal.setAdapter(adapterNom);
        

      Query="";
       
        
        
    }
    
    /**
     * Query is reset to " where " first, so filters from an earlier click never accumulate.
     */
    public void button_Click(View view)
    {
    	Query=" where ";
    	//сначала общая информация
    	Query=Query + "(general._id=-1";
    	//цикл по группам монет
    	for (int i=0;i<mBool.length;i++){
    		if (mBool[i]){Query=Query +" or ";
    			Query=Query + "general._id=" + Integer.toString(i);}
    	}
    	
    	Query=Query+")";
    	
    	    	
    	if (sNominal.getSelectedItemPosition()>0)
    	{
    		Query=Query + " and ";
    		// For example, position 1 selects nValueInt[0], which produces monets.nominal=0.01.
    		Query=Query +"monets.nominal="+nValueInt[sNominal.getSelectedItemPosition()-1];
    	}
    	//сравнение по редкости
    	if (sRaritet.getSelectedItemPosition()>0)
    	{
    		Query=Query + " and ";
    		// Positions 1 to 3 require an exact raritet of 0, 1 or 2, and position 4 accepts any
    		// raritet above 0.
    		switch (sRaritet.getSelectedItemPosition()){
    		case 1: Query=Query +"monets.raritet=0";break;
    		case 2: Query=Query +"monets.raritet=1";break;
    		case 3: Query=Query +"monets.raritet=2";break;
    		case 4: Query=Query +"monets.raritet>0";break;
    		
    		}		
    	}
    	//сравнение по уровню стоимости
    	if (sValue.getSelectedItemPosition()>0)
    	{
    		Query=Query + " and ";
    	    // Position 1 keeps value 0, position 2 keeps any value above 0, and position 3 keeps
    	    // any value above 1.
    	    switch (sValue.getSelectedItemPosition()) {
    		case 1: Query=Query +"monets.value=0";break;
    		case 2: Query=Query +"monets.value>0";break;
    		case 3: Query=Query +"monets.value>1";break;
    		}
    	}
    	//сравнение по году выпуска
    	if (!eYear.getText().toString().equals(""))
    		Query=Query + " and monets.year='"+eYear.getText().toString().replace("'", "''")+"' ";
    	// Single quotes are doubled so the typed text stays inside the SQL string literal, as with
    	// the year above; the % on both sides makes LIKE match the text anywhere in coment.
    	if (!eComment.getText().toString().equals(""))
    		Query=Query + " and (monets.coment LIKE '%"+eComment.getText().toString().replace("'", "''")+"%') ";
    	
    	if (!b_rar) //без рарированных монет
    		Query=Query +" and raritet!=2 ";
    	
    	if (!obrazes) //без монет на образцы
    		Query=Query +" and not(monets.dvor LIKE '%бразец%') ";
    	
    	// Each entry is an ORDER BY list, indexed by the stored sort-type preference; ties on the
    	// first key fall through to the later keys.
    	String NameSort[]={"monets.nominal ASC, monets.year ASC, monets._id ASC, monets.name ASC", //По номиналу
    			"monets.year ASC,monets.nominal ASC, monets._id ASC,monets.name ASC", //По возрастанию года выпуска
    			"monets.year DESC,monets.nominal ASC, monets._id DESC,monets.name ASC", //обратный
    			"monets.name ASC,monets.nominal ASC,monets.year ASC",
    			"monets.value DESC,monets.nominal ASC, monets.year ASC, monets._id ASC, monets.name ASC"}; //По уровню стоимости
    	
    	// The preference is stored as a string and parsed here, with a default of "0" that sorts
    	// by nominal; a non-numeric value throws NumberFormatException, and a number outside 0 to
    	// 4 overruns NameSort.
    	int type=Integer.parseInt(sp.getString(getString(R.string.APP_PREFERENCES_TYPESORTMONEY), "0"));
    	Query=Query+" ORDER BY "+NameSort[type];    	
    	//передаём запрос на поиск
    	Intent intent = new Intent(FindActivity.this, SearchActivity.class);
        // The finished string, from " where " through the ORDER BY list, is passed under this key.
        intent.putExtra("an.osintsev.bonrus.sql_query", Query);
        startActivity(intent);
    }
       
}
