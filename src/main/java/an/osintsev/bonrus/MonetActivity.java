/*
 * Shows the banknotes of one subgroup from a local SQLite database as a list. Each row lets the
 * user change the owned count, grade, comment, own price and variety, and the filtered list can be
 * exported to an .xls file. On start, create_base loads every row into parallel lists by index,
 * getCountRazdel picks which indices to show for the selection mode, and myAdapter draws those
 * rows through listRazdel. Row clicks open editor screens with the data index as request code;
 * onActivityResult stores the returned value and starts an update task that writes it to the
 * database off the UI thread and refreshes the list. When a user is signed in, count changes (with
 * syncing on) and the exchange menu item send rows to a Parse cloud function.
 */
package an.osintsev.bonrus;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;
import com.google.firebase.auth.FirebaseAuth;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.yandex.mobile.ads.banner.AdSize;
import com.yandex.mobile.ads.banner.BannerAdEventListener;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

/**
 * Screen for one subgroup's banknotes. It holds the loaded rows in memory, and every edit is
 * written both to those lists and to the database.
 */
public class MonetActivity extends AppCompatActivity {

	private ListView gridview;
	private SharedPreferences sp;
	private SQLiteDatabase database;
	private myAdapter mAdapter;

	/**
	 * These lists are parallel: index i in each one describes the same database row, in the order
	 * the query returned them. listRazdel entries and row request codes are indices into them.
	 */
	private ArrayList<String> namelist;
	private ArrayList<String> price;
	private ArrayList<String> year;
	private ArrayList<String> s_comment;
	private ArrayList<String> s_myprice;
	/**
	 * Owned count from the value column. 0 means not owned, and the selection modes in
	 * getCountRazdel filter on it.
	 */
	private ArrayList<Integer> nnmonet;
	/**
	 * Row _id values, used in every UPDATE ... WHERE _id and sent as part of idMonet to the cloud.
	 */
	private ArrayList<Integer> idlist;
	/**
	 * Grade code from the quality column. 1 to 6 map to G, VG, F, VF, XF and UNC in the export,
	 * and 7 is treated as a copy by the price helpers.
	 */
	private ArrayList<Integer> nquality;
	/**
	 * Rarity from the raritet column. 2 shows "раритет" instead of a price, hides the price pen,
	 * and is left out of the query when b_rar is off.
	 */
	private ArrayList<Integer> raritet;
	private ArrayList<String> dvor;
	private ArrayList<String> s_pic_revers;
	private ArrayList<Integer> nominal_list;
	/**
	 * Variety number parsed from the myhttp column, 0 when that column is empty or not a number.
	 */
	private ArrayList<Integer> raznovid_list;


	/**
	 * Index into the monet_style choices, stored as a string preference and changed through
	 * monet_show.
	 */
	private int TypeSelectMoney;//режим выбора 0-все 1-все не имеющиеся 2-имеющиеся 3-больше одной
	private int id_subgeneral;
	private int id_general;
	public String nametilt;
	/**
	 * Set in onCreate to one more than the stored preference, so a stored "0" gives 1. It is sent
	 * with every cloud upload.
	 */
	int CollectionCount;
	/**
	 * Index into NameSort, read from a string preference. A value outside 0 to 4 makes fillData
	 * throw inside its try block.
	 */
	int TypeSortMoney;//сортировка
	/**
	 * Data indices of the rows currently shown, rebuilt by getCountRazdel. Adapter positions and
	 * export rows go through it.
	 */
	private ArrayList<Integer> listRazdel=new ArrayList<>();

	boolean showdollar=true;
	boolean showprice=true;
	/**
	 * mozg unlocks varieties and also becomes true on a day pass; mega_mozg is only the stored
	 * purchase flag. The lock icon, the ads and the exchange item look at mega_mozg.
	 */
	boolean mozg=false;
	boolean mega_mozg=false;
	boolean b_quality=true;
	boolean b_rar=true;
	boolean obrazes=true;
	boolean b_comment=true;
	boolean b_pricerub=false;
	boolean b_priceedite=true;
	boolean b_typelist=true;
	String znak="";
	/**
	 * Exchange rate string that GetPrice and GetPriceEdite multiply by when b_pricerub is on.
	 * onCreate replaces the default with the stored value or R.string.kyrs.
	 */
	String valuedollar = "60";
	/**
	 * Read from app settings. 0 selects the two-argument ExternalDbOpenHelper constructor, and any
	 * other value, including the default -1, selects the three-argument one.
	 */
	private int path=-1;
	/**
	 * Controls the exchange menu item. onCreate forces it off below API 16, with no signed-in
	 * user, or without the purchase flag.
	 */
	boolean b_showexchange=false;
	boolean b_showraznovid=true;
	/**
	 * Cloud syncing of changes; SetFond does nothing while it is false.
	 */
	boolean b_commit=false;
	//----------------------------------------EXCEL-----------------------
	private static final int ACTIVITY_CHOOSE_EXCEL = 11023;



	/**
	 * Assigned only in onCreate on API 16 and above. SetFond and exchange read the signed-in user
	 * from it.
	 */
	private FirebaseAuth mAuth;
	/**
	 * Separate settings file holding purchase, day-pass and database-path values. Display options
	 * are read from the default preferences in sp.
	 */
	private SharedPreferences mSettings;

	/**
	 * Rebuilt by each database method before opening and set back to null by CloseDB, together
	 * with database.
	 */
	private ExternalDbOpenHelper dbOpenHelper;


	/**
	 * Uploads the row at data index indexitem to the cloud function named by R.string.SetFond. It
	 * is called from updatemonet_base after a count change and the reply is ignored.
	 */
	private void SetFond(final int indexitem){
		// Nothing is sent unless a user is signed in and syncing of changes is enabled.
		if((mAuth.getCurrentUser()==null)||(!b_commit)) return;
		String scomment="";
		if (s_comment.get(indexitem) != null)
			scomment = s_comment.get(indexitem);

		// Section name comes from the razdel array at id_general. It stays empty when id_general
		// is -1 or past the array end.
		String razdel_name="";
		if((id_general>=0)&&(id_general<getResources().getStringArray(R.array.razdel).length))
			razdel_name=getResources().getStringArray(R.array.razdel)[id_general];

		String year_name=year.get(indexitem);
		float lpric=0;
		// An empty price is no price, like "0".
		if(price.get(indexitem).equals("")) {
			lpric=0;
		}else if(getResources().getString(R.string.countryname).equals("name_en")) {
			lpric=Float.parseFloat(price.get(indexitem));

		}else{
			lpric=Float.parseFloat(price.get(indexitem))*getResources().getInteger(R.integer.valuecurrnecy);
		}

		// A zero price is replaced before upload. Rarity 2 sends -2. Rarity 0 sends the nominal,
		// which for "name_en" is divided by valuecurrnecy. For example, nominal 50 with a divisor
		// of 60 gives 0.8333.
		if ((raritet.get(indexitem)!=null)&&(lpric== 0)) {
			if(raritet.get(indexitem)==2)
				lpric=-2;
			if(raritet.get(indexitem)==0) {
				if (getResources().getString(R.string.countryname).equals("name_en"))
					lpric=(float)nominal_list.get(indexitem) / getResources().getInteger(R.integer.valuecurrnecy);
				else
					lpric=nominal_list.get(indexitem);
			}
		}

		// The dvor text is appended to the year with a space, so year "1961" and dvor "A" give
		// "1961 A".
		if (dvor.get(indexitem)!=null)
			year_name=year_name+" "+dvor.get(indexitem);

		HashMap<String, Object> params = new HashMap<>();
		// idMonet is the row id plus MyCode.IDHelper.DELETEBON, not the bare _id.
		params.put("idMonet", idlist.get(indexitem)+MyCode.IDHelper.DELETEBON);
		params.put("NameMonet", namelist.get(indexitem));
		params.put("Pic", s_pic_revers.get(indexitem));
		params.put("Price", lpric);
		params.put("Razdel", razdel_name);
		params.put("YearMint", year_name);
		params.put("nnmonet", nnmonet.get(indexitem));
		params.put("CollectionCount", CollectionCount);
		params.put("UID", mAuth.getCurrentUser().getUid());

		// have and want are set independently. A comment holding both "обмен" and "ищу", in any
		// letter case, sends 1 for each.
		if(scomment.toLowerCase().contains("обмен")){
			params.put("have", 1);
		}else {
			params.put("have", 0);
		}
		if(scomment.toLowerCase().contains("ищу")){
			params.put("want", 1);
		}else {
			params.put("want", 0);
		}
		// Adds an entry keyed by the MyKey string and valued by DeCode from three string
		// resources. substring(4, 14) needs default_web_client_id to be at least 14 characters
		// long.
		params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));
		// The callback is empty, so server errors from this upload are not reported to the user.
		ParseCloud.callFunctionInBackground(getResources().getString(R.string.SetFond), params, new FunctionCallback<List<ParseObject>>() {
			public void done(List<ParseObject> list, ParseException e) {


			}
		});

	}



	/**
	 * ORDER BY clauses picked by TypeSortMoney. For example, index 1 orders by year, then nominal,
	 * then _id and name, and index 4 puts the highest owned counts first.
	 */
	final String[] NameSort = { "nominal ASC, year ASC, _id ASC, name ASC",
			"year ASC,nominal ASC,_id ASC,name ASC",
			"year DESC,nominal ASC, _id DESC,name ASC",
			"name ASC,nominal ASC,year ASC",
			"value DESC,nominal ASC, year ASC, _id ASC, name ASC" };

	/**
	 * Reads the purchase and display settings, sets up ads for users without the purchase, reads
	 * the subgroup from the intent, and starts create_base to load the rows.
	 */
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		ActionBar actionBar = getSupportActionBar();

		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.monet);

		mSettings = getSharedPreferences(getResources().getString(R.string.APP_PREFERENCES), MODE_PRIVATE);

		mozg=mSettings.getBoolean(getResources().getString(R.string.APP_PREFERENCES_TYPEMOZG), false);
		// The purchase flag is copied before the day-pass check below can set mozg, so mega_mozg
		// reflects only a purchase.
		mega_mozg=mozg;
		path=mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH), -1);


		sp = PreferenceManager.getDefaultSharedPreferences(this);
		b_typelist=sp.getBoolean(getString(R.string.APP_PREFERENCES_TYPELIST), true);
		b_rar = sp.getBoolean(getString(R.string.APP_PREFERENCES_RAR), true);
        obrazes = sp.getBoolean(getString(R.string.APP_PREFERENCES_OBRAZES), true);
        b_showexchange = sp.getBoolean(getString(R.string.APP_PREFERENCES_AUTOEXCHANGE), false);
        b_commit = sp.getBoolean(getString(R.string.APP_PREFERENCES_COMMIT_CHANGE), false); // Изменения в коллеции записывать. Синхронизировать клиент-сервер
        b_showraznovid = sp.getBoolean(getString(R.string.APP_PREFERENCES_RAZNOVID), true); // показывать иконку разновидности
		//передача данных для автоматического обмена
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			b_showexchange=false;
		} else
		{
			try {

				mAuth = FirebaseAuth.getInstance();
				if(mAuth.getCurrentUser()==null) b_showexchange=false;
			}catch (Throwable e){

			}
		}
		// Without the purchase flag the exchange item is hidden no matter what else was read.
		if(!mega_mozg) b_showexchange=false;
		// Banner ads are shown only without the purchase. The Yandex banner loads first; if it
		// fails, it is hidden and the AdMob view is shown and loaded instead. Errors in either
		// case are swallowed.
		if (!mega_mozg){
			try {
			final BannerAdView mAdViewyandex = (BannerAdView) findViewById(R.id.banner_view);
			mAdViewyandex.setAdUnitId(getString(R.string.adYandex));
			mAdViewyandex.setAdSize(AdSize.BANNER_320x50);
			mAdViewyandex.loadAd(new AdRequest.Builder().build());
			mAdViewyandex.setBannerAdEventListener(new BannerAdEventListener() {
				@Override
				public void onAdLoaded() {
					mAdViewyandex.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAdFailedToLoad(AdRequestError adRequestError) {
					mAdViewyandex.setVisibility(View.GONE);
					try {
						AdView mAdView = (AdView) findViewById(R.id.adView);
						mAdView.setVisibility(View.VISIBLE);
						com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
								.build();
						mAdView.loadAd(adRequest);
					} catch (Throwable t) {

					}


				}

				@Override
				public void onAdClicked() {

				}

				@Override
				public void onLeftApplication() {

				}

				@Override
				public void onReturnedToApplication() {

				}

				@Override
				public void onImpression(ImpressionData impressionData) {

				}
			});
			}catch (Throwable t){


			}

		}




		// Day pass: mozg becomes true when the stored day equals today's day of month and the
		// value stored under ADSMONTH equals the current week of year. For example, stored 14 and
		// 23 unlock on the 14th falling in week 23.
		if(!mozg){
			int day=mSettings.getInt(getString(R.string.APP_PREFERENCES_ADSDAY), 0);
			int month=mSettings.getInt(getString(R.string.APP_PREFERENCES_ADSMONTH), 0);
			Calendar calendar = Calendar.getInstance();
			Integer currentweek=calendar.get(Calendar.WEEK_OF_YEAR);
			Integer currentday=calendar.get(Calendar.DAY_OF_MONTH);
			if((currentweek==month)&&(currentday==day)){
				mozg=true;
			}
		}

		// берем ID подгруппы (вкладки)
		Intent intent = getIntent();
		// Both ids default to -1. id_subgeneral picks the rows and the title, and id_general picks
		// the section name and the lock rule for varieties.
		this.id_subgeneral = intent.getIntExtra(
				"an.osintsev.bonrus.id_subgeneral", -1);
		this.id_general = intent.getIntExtra(
				"an.osintsev.bonrus.id_general", -1);

		// These list preferences are stored as strings and parsed here; a non-numeric value would
		// throw NumberFormatException in onCreate.
		TypeSelectMoney = Integer
				.parseInt(sp.getString(
						getString(R.string.APP_PREFERENCES_TYPESELECTMONEY),
						"0"));
		TypeSortMoney = Integer.parseInt(sp.getString(
                getString(R.string.APP_PREFERENCES_TYPESORTMONEY), "0"));
		CollectionCount = 1 + Integer.parseInt(sp.getString(
                getString(R.string.APP_PREFERENCES_COUNT_COLLECTION), "0"));
		showdollar = sp.getBoolean(
                getString(R.string.APP_PREFERENCES_SHOWDOLLAR), true);
		showprice = sp.getBoolean(getString(R.string.APP_PREFERENCES_PRICE),
				true);
		b_comment = sp.getBoolean(getString(R.string.APP_PREFERENCES_COMMENT),
				true);
		b_quality = sp.getBoolean(getString(R.string.APP_PREFERENCES_QUALITY),
				true);
		b_pricerub = sp.getBoolean(getString(R.string.APP_PREFERENCES_PRICERUB),
				false);

		b_priceedite = sp.getBoolean(getString(R.string.APP_PREFERENCES_PRICEEDITE),
				false);
		// The compact layout (b_typelist off) hides the buy icon, the price and the price pen
		// whatever their own settings are.
		if (!b_typelist){
			showdollar=false;
			showprice=false;
			b_priceedite=false;
		}

		valuedollar = mSettings.getString(getString(R.string.APP_PREFERENCES_APP_PREFERENCES_PRICERUBVALUE), getString(R.string.kyrs));

		 if(!b_pricerub){
			 znak="$";
		 }else {
			 znak="";
		 }

		// Loading runs off the UI thread. mAdapter stays null and listRazdel empty until
		// onPostExecute, which is why the callers check mAdapter.
		new create_base().execute();




	} // end onCreate

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.monet, menu);
		final MenuItem exchangemenu = menu.findItem(R.id.mexchange);

		// The visibility decided in onCreate is applied each time the menu is built.
		if(b_showexchange) {
			exchangemenu.setVisible(true);
		}else {
			exchangemenu.setVisible(false);
		}
		return true;
	}



	/**
	 * Uploads all loaded rows (every idlist index, not only the filtered ones) one after another,
	 * starting at posit. Each next call starts only from the previous call's callback, so at most
	 * one request is in flight. The chain stops at the first error or when posit reaches
	 * idlist.size().
	 */
	private void exchange(final int posit){

		if(idlist.size()>0){
			if(posit<idlist.size()) {

				final ProgressDialog WaitingDialog = new ProgressDialog(
						MonetActivity.this, R.style.MyAlertDialog);
				WaitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				// The progress text is 1-based, so posit 2 of 10 rows shows "3/10".
				WaitingDialog.setMessage(Integer.toString(posit + 1) + "/"
						+ Integer.toString(idlist.size()));
				WaitingDialog.setCancelable(false);
				// The dialog cannot be cancelled by the user. It is dismissed in the callback
				// before the next step creates its own dialog.
				WaitingDialog.show();


				String scomment="";
				if (s_comment.get(posit) != null)
					scomment = s_comment.get(posit);

				String razdel_name="";
				if((id_general>=0)&&(id_general<getResources().getStringArray(R.array.razdel).length))
					razdel_name=getResources().getStringArray(R.array.razdel)[id_general];

				String year_name=year.get(posit);
				float lpric=0;
				// Price conversion is the same as in SetFond: sent as stored under "name_en",
				// otherwise multiplied by valuecurrnecy.
				if(getResources().getString(R.string.countryname).equals("name_en")) {
					lpric=Float.parseFloat(price.get(posit));

				}else{
					lpric=Float.parseFloat(price.get(posit))*getResources().getInteger(R.integer.valuecurrnecy);
				}

				// A zero price is replaced as in SetFond: rarity 2 sends -2, and rarity 0 sends
				// the nominal.
				if ((raritet.get(posit)!=null)&&(lpric== 0)) {
					if(raritet.get(posit)==2)
						lpric=-2;
					if(raritet.get(posit)==0) {
						if (getResources().getString(R.string.countryname).equals("name_en"))
							lpric=nominal_list.get(posit) / getResources().getInteger(R.integer.valuecurrnecy);
						else
							lpric=nominal_list.get(posit);
					}
				}

				if (dvor.get(posit)!=null)
					year_name=year_name+" "+dvor.get(posit);

				HashMap<String, Object> params = new HashMap<>();
				params.put("idMonet", idlist.get(posit)+MyCode.IDHelper.DELETEBON);
				params.put("NameMonet", namelist.get(posit));
				params.put("Pic", s_pic_revers.get(posit));
				params.put("Price", lpric);
				params.put("Razdel", razdel_name);
				params.put("YearMint", year_name);
				params.put("nnmonet", nnmonet.get(posit));
				params.put("CollectionCount", CollectionCount);
				params.put("UID", mAuth.getCurrentUser().getUid());

				if(scomment.toLowerCase().contains("обмен")){
					params.put("have", 1);
				}else {
					params.put("have", 0);
				}
				if(scomment.toLowerCase().contains("ищу")){
					params.put("want", 1);
				}else {
					params.put("want", 0);
				}

				params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));
				ParseCloud.callFunctionInBackground(getResources().getString(R.string.SetFond), params, new FunctionCallback<List<ParseObject>>() {
					public void done(List<ParseObject> list, ParseException e) {

						if(WaitingDialog !=null){
							if( WaitingDialog.isShowing()){
								WaitingDialog.dismiss();
							}
						}

						// On error the message is shown and the chain ends; on success the next
						// index is uploaded.
						if(e!=null){
							MyCode.alert(e.getMessage(),MonetActivity.this);
						}else {
							exchange(posit+1);
						}
						}
				});

			}

		}



	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {

            // Up navigation goes through onBackPressed, so the caller gets RESULT_OK.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.mcount:
                monet_show();
                break;
            case R.id.mexcel:
				// The system file picker asks where to save. The suggested name is
				// day_month_year.xls with the month made 1-based, since Calendar.MONTH starts at
				// 0.
				Intent intent= new Intent(Intent.ACTION_CREATE_DOCUMENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("application/x-excel");

				Calendar c = Calendar.getInstance();
				String month = Integer.toString(c.get(Calendar.MONTH) + 1);
				String fileName = Integer.toString(c.get(Calendar.DAY_OF_MONTH)) + "_"
						+ month + "_" + Integer.toString(c.get(Calendar.YEAR))
						+ ".xls";
				intent.putExtra(Intent.EXTRA_TITLE, fileName);
				// The chosen URI arrives in onActivityResult under ACTIVITY_CHOOSE_EXCEL, where
				// the workbook is built and copied to it.
				startActivityForResult(intent, ACTIVITY_CHOOSE_EXCEL);
                break;
            case R.id.mexchange:

                // After confirmation the upload starts from index 0, and the menu item is hidden
                // so it cannot be started again from this menu.
                new AlertDialog.Builder(MonetActivity.this)
                        .setTitle(
                                getResources().getString(
                                        R.string.autoexchangestr)).setMessage(
                        getResources().getString(R.string.msg_exchangestr))
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(android.R.string.yes,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								exchange(0);
								item.setVisible(false);
							}
						}).create().show();
				break;

            default:
                return super.onOptionsItemSelected(item);
        }

		return true;
	}


	/**
	 * Lets the user pick which rows are shown. The choice is saved as a string preference, and the
	 * list is rebuilt if it is already loaded.
	 */
	private void monet_show() {
		// диалог со списком показываемых монет
		// The choice is kept here and takes effect only on the positive button.
		final int[] choice = {TypeSelectMoney};
		AlertDialog.Builder dialog;
		dialog = new AlertDialog.Builder(this);
		dialog.setTitle("Наличие банкнот");
		dialog.setNegativeButton(android.R.string.cancel, null);
		dialog.setPositiveButton(android.R.string.yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						TypeSelectMoney = choice[0];
						SharedPreferences.Editor e = sp.edit();
						e.putString(MonetActivity.this
										.getString(R.string.APP_PREFERENCES_TYPESELECTMONEY), Integer
										.toString(TypeSelectMoney));
						// commit() writes synchronously, so the new mode is stored before the list
						// is refreshed.
						e.commit();

						// Before loading finishes, only the field and the preference change;
						// onPostExecute later applies the mode when it calls getCountRazdel.
						if (mAdapter != null) {
							getCountRazdel();
							mAdapter.notifyDataSetChanged();
						}

					}
				});

		dialog.setSingleChoiceItems(getResources().getStringArray(R.array.monet_style),
						TypeSelectMoney,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								choice[0] = which;
							}
						});

		AlertDialog alert = dialog.create();
		alert.show();
	}


	/**
	 * Runs on the create_base background thread. It opens the database, recreates all parallel
	 * lists, and appends one entry to each list per result row, so the lists stay the same length.
	 * Errors are shown as a toast on the UI thread.
	 */
	private void fillData() {

		try {

			if (path==0){
				dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME));
			}else {
				dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME),0);
			}


			database = dbOpenHelper.openDataBase();
			// The lists are created only after the database opens, and each load replaces the old
			// lists with new ones.
			namelist = new ArrayList<String>();
			dvor = new ArrayList<String>();
			year = new ArrayList<String>();
			price = new ArrayList<String>();
			idlist = new ArrayList<Integer>();
			raritet = new ArrayList<Integer>();
			nnmonet = new ArrayList<Integer>();
			nquality = new ArrayList<Integer>();
			s_comment = new ArrayList<String>();
			s_myprice = new ArrayList<String>();
			s_pic_revers = new ArrayList<String>();
			nominal_list=new ArrayList<Integer>();
			raznovid_list=new ArrayList<Integer>();
			String query = "";
			String myrar = "";
			// With b_rar off, rarity-2 rows are left out. With obrazes off, rows whose dvor
			// contains the fragment "бразец" anywhere are left out.
			if(!b_rar)
				myrar=" and raritet!=2 ";
			String myobrazes = "";
			if(!obrazes)
				myobrazes=" and not(dvor LIKE '%бразец%') ";
			// Only ints are concatenated into this query. The sort clause comes from the fixed
			// NameSort array.
			query = "select _id,name,raritet,price,year,value,dvor,quality,coment,myprice,nominal,pic,myhttp from monets where id_subgeneral="
					+ id_subgeneral+myrar+myobrazes+" ORDER BY "
					+ NameSort[TypeSortMoney];


			Cursor cursor = database.rawQuery(query, null);

			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex("_id"));
				int n = cursor.getInt(cursor.getColumnIndex("value"));
				nnmonet.add(Integer.valueOf(n));
				idlist.add(Integer.valueOf(id));
				int r = cursor.getInt(cursor
						.getColumnIndex("raritet"));
				raritet.add(Integer.valueOf(r));

				String name = cursor.getString(cursor
						.getColumnIndex("name"));
				namelist.add(name);
				String d = cursor
						.getString(cursor.getColumnIndex("dvor"));
				dvor.add(d);

				String p = cursor.getString(cursor
						.getColumnIndex("price"));
				price.add(p);
				String y = cursor.getString(cursor
						.getColumnIndex("year"));
				year.add(y);

				int q = cursor.getInt(cursor
						.getColumnIndex("quality"));
				nquality.add(Integer.valueOf(q));

				String scomment = cursor
						.getString(cursor.getColumnIndex("coment"));

				// A null comment is stored as an empty string, so after loading the comment list
				// has no nulls.
				if (scomment == null) {
					scomment = "";
				}
				s_comment.add(scomment);

				String mp = cursor.getString(cursor
						.getColumnIndex("myprice"));
				s_myprice.add(mp);

				int nominal = cursor.getInt(cursor
						.getColumnIndex("nominal"));

				nominal_list.add(Integer.valueOf(nominal));

				String revurs = cursor.getString(cursor
						.getColumnIndex("pic"));
				s_pic_revers.add(revurs);

				// разновидность
				String myhttp="";
				myhttp = cursor.getString(cursor
					.getColumnIndex("myhttp"));
				// The variety is read from the text column myhttp. Empty text gives 0, "3" gives
				// 3, and text that is not a number is caught and also gives 0.
				if (myhttp==null) myhttp="";


				Integer numraznovid=0;

				if(!myhttp.equals("")) {
					try {
						numraznovid = Integer.parseInt(myhttp);
					}catch (Throwable e){
						numraznovid=0;
					}
				}
				if (numraznovid==null) numraznovid=0;
				raznovid_list.add(numraznovid);


			}
			// The cursor is closed only on the success path; CloseDB then closes the database.
			cursor.close();
		} catch (final Throwable t) {
			try {
				this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(
								MonetActivity.this,
									"Ошибка при работе с базой: "
										+ t.toString(), Toast.LENGTH_LONG)
								.show();
					}
				});
			} finally {
				CloseDB();
			}
		}
		// CloseDB runs again after the catch block. The second call does nothing because the first
		// one set both fields to null.
		CloseDB();


	}

	/**
	 * Reads the subgroup name for the title, also on the background thread. With several rows the
	 * last one wins; with none, nametilt stays null.
	 */
	private void fillTilt() {
		try {

			if (path==0){
				dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME));
			}else {
				dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME),0);
			}


			database = dbOpenHelper.openDataBase();
			String query = "";
			query = "select name from subgeneral where _id=" + id_subgeneral;
			Cursor cursor = database.rawQuery(query, null);

			while (cursor.moveToNext()) {
				nametilt = cursor.getString(cursor
						.getColumnIndex("name"));

			}
			cursor.close();
		} catch (final Throwable t) {
			try {

				this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(MonetActivity.this,
								"Ошибка при работе с базой: "+ t.toString(),
								Toast.LENGTH_LONG).show();
					}
				});
			} finally {
				CloseDB();
			}
		}
		CloseDB();

	}


	/**
	 * Builds the price text for a row. An empty catalogue price gives null, and a non-empty own
	 * price is returned as typed. Otherwise grade 7 gives "копия"; any other grade gives the price
	 * times k, where k is valuedollar when b_pricerub is on. Rouble prices are rounded to whole
	 * numbers, and dollar prices get "$" appended.
	 */
	private String GetPrice(final String str,final int quality,final String str_myprice) {
		// пересчитываем цену

		if (str.equals("")) {
			return null;

		} else {
			if (!str_myprice.equals("")) {

				return str_myprice.toString();

			} else {
				String sout = "";
				float k = 1;

				if(b_pricerub) {
					// Example: price "2.5" with rate "60" gives 150.0, which is shown as "150".
					// With b_pricerub off it is shown as "2.5$".
					k = Float.parseFloat(valuedollar);
				}

				if (quality != 7) {

					sout = Float.toString(Float.parseFloat(str) * k);
				} else

					sout = "копия";

				if ((b_pricerub)&&(quality != 7)){

					// HALF_UP at scale 0 rounds 149.5 to 150 and 149.4 to 149.
					BigDecimal bd = new BigDecimal(Float.parseFloat(sout));
					bd = bd.setScale(0, BigDecimal.ROUND_HALF_UP);

					sout = "" + bd;
				}

				if ((!b_pricerub) && (quality != 7))
					sout = sout + "$";

				return sout;
			}

		}

	}

	/**
	 * Same rules as GetPrice, but it feeds the price editor: a copy gives "0" and no "$" is added,
	 * so the editor gets a plain number.
	 */
	private String GetPriceEdite(String str, int quality, String str_myprice) {
		// пересчитываем цену

		if (str.equals(""))
			return null;
		else {
			if (!str_myprice.equals("")) {

				return str_myprice.toString();

			} else {
				String sout = "";
				float k = 1;

				if(b_pricerub) {
					k = Float.parseFloat(valuedollar);
				}

				if (quality != 7)
					sout = Float.toString(Float.parseFloat(str) * k);
				else
					sout = "0";

				if ((b_pricerub)&&(quality != 7)){
					BigDecimal bd = new BigDecimal(Float.parseFloat(sout));
					bd = bd.setScale(0, BigDecimal.ROUND_HALF_UP);

					sout = "" + bd;
				}

				return sout;
			}

		}

	}



	/**
	 * Loads assets/<pic>.gif for the row at data index index. On any failure it shows a toast and
	 * returns null, leaving the image empty. It is called on every getView bind.
	 */
	private Drawable GetImageDrawable(final int index) {
		Drawable d = null;
		try {
			// получаем доступ к папке assets
			InputStream ims = getAssets().open(s_pic_revers.get(index) + ".gif");

			d = Drawable.createFromStream(ims, null);
			ims.close();

		} catch (final Throwable t) {
			Toast.makeText(
					this,
                    "Ошибка при загрузке изображения: "+
                    		t.toString(),
					Toast.LENGTH_LONG).show();
		}
		return d;
	}

	/**
	 * Writes the owned count of one row. Each Set* method follows the same pattern: a new helper
	 * in the shared fields, open, one UPDATE inside a transaction, then CloseDB.
	 */
	private void SetCountMonet(final int id, final int value) {

		try {
			if (path==0){
				dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME));
			}else {
				dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME),0);
			}

			database = dbOpenHelper.openDataBase();
			String query = "";

			// Only ints go into this string; the text updates use bound "?" arguments instead.
			query = "update monets set value=" + Integer.toString(value)
					+ " WHERE _id=" + Integer.toString(id);

			try {
				// setTransactionSuccessful is reached only if execSQL did not throw, so
				// endTransaction in finally either commits the update or rolls it back.
				database.beginTransaction();
				database.execSQL(query);
				database.setTransactionSuccessful();
			}
			catch(SQLException e) {

				// These methods run on AsyncTask threads, so the toast has to be posted to the UI
				// thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(MonetActivity.this, e.toString(), Toast.LENGTH_LONG).show();
					}
				});

			}
			finally {
				database.endTransaction();
			}
		} catch (final Throwable t) {
			try {
				this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(
								MonetActivity.this,
								"Ошибка при работе с базой: "  + t.toString(),
								Toast.LENGTH_LONG).show();
					}
				});
			} finally {
				CloseDB();
			}
		}
		CloseDB();
	}

	/**
	 * Stores the user's own price text. Binding it as an argument keeps quotes or other characters
	 * in the text from changing the SQL.
	 */
	private void SetMypriceMonet(final int id, final String price) {

		try {
			if (path==0){
				dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME));
			}else {
				dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME),0);
			}

			database = dbOpenHelper.openDataBase();
			String query = "";

			query = "update monets set myprice=? WHERE _id=" + Integer.toString(id);


			try {
				database.beginTransaction();
				database.execSQL(query, new Object[]{price});
				database.setTransactionSuccessful();
			}
			catch(SQLException e) {

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(MonetActivity.this, e.toString(), Toast.LENGTH_LONG).show();
					}
				});

			}
			finally {
				database.endTransaction();
			}


		} catch (final Throwable t) {
			try {
				this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(MonetActivity.this,
								"Ошибка при работе с базой: " +t.toString(),
								Toast.LENGTH_LONG).show();
					}
				});
			} finally {
				CloseDB();
			}
		}
		CloseDB();
	}

	/**
	 * Stores the grade code; updatemonet_base also calls it with 0 when the count drops to 0.
	 */
	private void SetQualityMonet(final int id, final int quality) {

		try {
			if (path==0){
				dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME));
			}else {
				dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME),0);
			}

			database = dbOpenHelper.openDataBase();//открываем базу
			String query = "";

			query = "update monets set quality=" + Integer.toString(quality)
					+ " WHERE _id=" + Integer.toString(id);

			try {
				database.beginTransaction();
				database.execSQL(query);
				database.setTransactionSuccessful();
			}
			catch(SQLException e) {

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(MonetActivity.this, e.toString(), Toast.LENGTH_LONG).show();
					}
				});

			}
			finally {
				database.endTransaction();
			}

		} catch (final Throwable t) {
			try {
				this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(MonetActivity.this,
								"Ошибка при работе с базой: "
										+ t.toString(), Toast.LENGTH_LONG)
								.show();
					}
				});
			} finally {
				CloseDB();
			}
		}
		CloseDB();
	}

	/**
	 * Stores the comment text as a bound argument, the same way as the own price.
	 */
	private void SetCommentMonet(final int id, final String str_comment) {

		try {
			if (path==0){
				dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME));
			}else {
				dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME),0);
			}

			database = dbOpenHelper.openDataBase();//открываем базу
			String query = "";

			query = "update monets set coment=? WHERE _id=" + Integer.toString(id);


			try {
				database.beginTransaction();
				database.execSQL(query, new Object[]{str_comment});
				database.setTransactionSuccessful();
			}
			catch(SQLException e) {

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(MonetActivity.this, e.toString(), Toast.LENGTH_LONG).show();
					}
				});

			}
			finally {
				database.endTransaction();
			}

		} catch (final Throwable t) {
			try {
				this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(MonetActivity.this,
								"Ошибка при работе с базой: "
										+ t.toString(), Toast.LENGTH_LONG)
								.show();
					}
				});
			} finally {
				CloseDB();
			}
		}
		CloseDB();
	}

	/**
	 * Initial load: onPreExecute shows a non-cancellable progress dialog, doInBackground reads the
	 * rows and the title, and onPostExecute builds the visible index list, attaches the adapter,
	 * sets the title and dismisses the dialog.
	 */
	private class create_base extends AsyncTask<Void, Void, Void> {

		ProgressDialog WaitingDialog;

		@Override
		protected void onPreExecute() {
			// The dialog is created only when none exists, so a second onPreExecute on the same
			// task does not stack dialogs.
			if (WaitingDialog == null) {
				WaitingDialog = ProgressDialog.show(
						MonetActivity.this,
						getResources().getString(R.string.mycollectionhead),
						getResources().getString(R.string.createbody), true);
			}

		}

		@Override
		protected void onPostExecute(Void result) {

			// listRazdel has to be built before the adapter is attached, because getCount returns
			// its size.
			getCountRazdel();


			gridview = (ListView) findViewById(R.id.gvMonet);

			mAdapter = new myAdapter(MonetActivity.this);
			gridview.setAdapter(mAdapter);

			setTitle(nametilt);

			if (WaitingDialog != null) {
				if (WaitingDialog.isShowing()) {
					WaitingDialog.dismiss();
				}
			}

		}

		@Override
		protected Void doInBackground(Void... params) {

			fillData();
			fillTilt();
			return null;
		}

	}

	/**
	 * Saves a count change for the data index in params[0], which the caller has already put in
	 * nnmonet.
	 */
	private class updatemonet_base extends AsyncTask<Integer, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {
			if (mAdapter != null) {
				// The filter is rebuilt here because a count change can move a row in or out of
				// the current mode. For example, in mode 1 (not owned), raising a count from 0 to
				// 1 removes the row.
				getCountRazdel();
				mAdapter.notifyDataSetChanged();
			}
		}

		@Override
		protected Void doInBackground(Integer... params) {

			SetCountMonet(idlist.get(params[0]), nnmonet.get(params[0]));

			// Dropping to 0 also resets the grade to 0 in the database and in memory, which hides
			// the grade icon.
			if(nnmonet.get(params[0])==0){
				SetQualityMonet(idlist.get(params[0]), 0);
				nquality.set(params[0],0);
			}


			// The cloud upload runs after the local writes and is gated inside SetFond.
			SetFond(params[0]);
			return null;
		}

	}

	/**
	 * Saves the grade already put in nquality. Grades do not affect the filter, so only a redraw
	 * is needed.
	 */
	private class updatequality_base extends AsyncTask<Integer, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}

		@Override
		protected Void doInBackground(Integer... params) {
			SetQualityMonet(idlist.get(params[0]), nquality.get(params[0]));
			return null;
		}

	}

		/**
		 * Saves the variety number already put in raznovid_list for the data index in params[0].
		 */
		private class updateraznovid_base extends AsyncTask<Integer, Void, Void> {

			@Override
			protected void onPostExecute(Void result) {
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			protected Void doInBackground(Integer... params) {
				SetRaznovidMonet(idlist.get(params[0]), raznovid_list.get(params[0]));
				return null;
			}

		}

	/**
	 * Saves the comment already put in s_comment; the redraw switches the notepad icon.
	 */
	private class updatecomment_base extends AsyncTask<Integer, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}

		@Override
		protected Void doInBackground(Integer... params) {
			SetCommentMonet(idlist.get(params[0]), s_comment.get(params[0]));
			return null;
		}

	}

	/**
	 * Saves the own price already put in s_myprice; the redraw shows it in place of the computed
	 * price.
	 */
	private class updateprice_base extends AsyncTask<Integer, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}

		@Override
		protected Void doInBackground(Integer... params) {
			SetMypriceMonet(idlist.get(params[0]), s_myprice.get(params[0]));
			return null;
		}

	}

	/**
	 * Holds a row's views so that recycled rows skip findViewById. It is stored as the row view's
	 * tag.
	 */
	static class ViewHolderMonet {
		ImageView imageRaznovid;
		ImageView image;
		ImageView iquality;
		TextView nmon;
		TextView nmonet;
		TextView myear;
		TextView pri;
		TextView mdvor;
		ImageView icomment;
		ImageView ipen;
		ImageView imageByi;
	}

	/**
	 * Adapter over the filtered rows: every position is first mapped through listRazdel to a data
	 * index before any list is read.
	 */
	public class myAdapter extends BaseAdapter {

		private LayoutInflater mLayoutInflater;

		public myAdapter(Context context) {
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return listRazdel.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return the adapter position, not the data index.
			return position;
		}

		public String getString(int position) {
			return namelist.get(listRazdel.get(position)).toString();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Binds one row. The layout is chosen only when a view is inflated; b_typelist does not
		 * change while the activity lives, so recycled views always have the matching layout. All
		 * click listeners are set again on each bind so they capture this position.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolderMonet holder;
			if (convertView == null) {
				if(b_typelist) {
					convertView = mLayoutInflater.inflate(R.layout.item_monet,
							null);
				}else{
                    convertView = mLayoutInflater.inflate(R.layout.item_monet2,
                            null);
				}

				holder = new ViewHolderMonet();
				holder.ipen = (ImageView) convertView.findViewById(R.id.iconPensil);

                holder.image = (ImageView) convertView.findViewById(R.id.iconmonet);
				holder.imageByi = (ImageView) convertView.findViewById(R.id.iconbuy);
				holder.iquality = (ImageView) convertView.findViewById(R.id.iconQuality);
				holder.icomment = (ImageView) convertView.findViewById(R.id.comment);
				holder.imageRaznovid = (ImageView) convertView.findViewById(R.id.iconraznovid);
				holder.nmonet = (TextView) convertView.findViewById(R.id.namemonet);
                holder.nmon = (TextView) convertView.findViewById(R.id.nmonet);
				holder.myear = (TextView) convertView.findViewById(R.id.myear);
				holder.mdvor = (TextView) convertView.findViewById(R.id.namedvor);
				holder.pri = (TextView) convertView.findViewById(R.id.price);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolderMonet) convertView.getTag();
			}

			// Разновидность

			if(b_showraznovid){
			// The variety icon is shown when the row id appears in MyCode.idraznovid.
			if(MyCode.idraznovid.indexOf(idlist.get(listRazdel.get(position)))!=-1){

				holder.imageRaznovid.setVisibility(View.VISIBLE);
			}else{
				holder.imageRaznovid.setVisibility(View.GONE);
			}

				// Sections 17 and 18 without the purchase get a lock image, sized for the current
				// layout.
				if (!mega_mozg && ((id_general == 17) || (id_general == 18))) {
					if(b_typelist) {
						holder.imageRaznovid.setImageResource(R.drawable.raznovid_zamok);
					}else {
						holder.imageRaznovid.setImageResource(R.drawable.raznovid_mini_zamok);
					}
				}}else{
				holder.imageRaznovid.setVisibility(View.GONE);
			}

			holder.imageRaznovid.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// In sections 17 and 18, varieties need the purchase itself; a day pass is not
					// enough there. The dialog only offers buying.
					if (!mega_mozg && ((id_general == 17) || (id_general == 18))) {
						new AlertDialog.Builder(MonetActivity.this,
								R.style.MyAlertDialog)
								.setTitle(
										getResources().getString(
												R.string.modification31))
								.setMessage(
										getResources().getString(
												R.string.msg_onlyfullver))
								.setNegativeButton(
										getResources().getString(
												R.string.cancel), null)
								.setPositiveButton(
										getResources().getString(
												R.string.byionlyfull),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												GotoFullversionBuy();
											}
										}).create().show();


						return;
					}


					// Varieties open with mozg, which includes a day pass. Otherwise the dialog
					// offers buying or a one-day pass, and both return through FullVersion_REQUEST_CODE.
					if (mozg) {

						// проверка даты на пустые значения
						String BadDate = "";
						// A null dvor becomes an empty string before it is joined to the year.
						if (dvor.get(listRazdel.get(position)) != null)
							BadDate = dvor.get(listRazdel.get(position))
									.toString();

						Intent intent = new Intent(MonetActivity.this,
								RaznovidActivity.class);
						intent
                                .putExtra("an.osintsev.bonrus.id_monet",
										idlist.get(listRazdel.get(position)));

						intent.putExtra("an.osintsev.bonrus.info_year", year
								.get(listRazdel.get(position)).toString() + " "+BadDate);
						intent.putExtra("an.osintsev.bonrus.info_name",
								namelist.get(listRazdel.get(position)).toString());
						intent.putExtra("an.osintsev.bonrus.raznovid",0);//наличие разновидности

						// This putExtra uses the same key as the one above, so the stored variety
						// number replaces the 0.
						intent
								.putExtra(
										"an.osintsev.bonrus.raznovid",
										raznovid_list.get(listRazdel.get(position)));
						// The data index is the request code. RaznovidActivity's answer is handled
						// in onActivityResult by the RAZNOVID_REQUEST_CODE result code.
						startActivityForResult(intent, listRazdel.get(position));
					} else {

						new AlertDialog.Builder(MonetActivity.this,
								R.style.MyAlertDialog)
								.setTitle(
										getResources().getString(
												R.string.raznovid))
								.setMessage(
										getResources().getString(
												R.string.msg_fullver))
								.setNegativeButton(android.R.string.cancel, null)
								.setNeutralButton(
										getResources().getString(
												R.string.byionlyfull),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
                                                GotoFullversionBuy();
											}
										})
								.setPositiveButton(
										getResources().getString(
												R.string.byidayfull),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
                                                GotoFullversionOnDay();
											}
										}).create().show();

					}
				}
			});

			// иконка редактирования цены

			if ((raritet.get(listRazdel.get(position))!=2)&&b_priceedite) {
				holder.ipen.setVisibility(View.VISIBLE);
			} else {
				holder.ipen.setVisibility(View.GONE);
			}

			holder.ipen.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

                    // The editor starts from the own price, or else from the computed plain
                    // number. It answers with result code 15 and the "edite" extra.
                    String s1EditePrice = GetPriceEdite(price.get(listRazdel.get(position)).toString(),
							nquality.get(listRazdel.get(position)),
							s_myprice.get(listRazdel.get(position)).toString());

					Intent intent = new Intent(MonetActivity.this,
							EditePrice.class);
					intent.putExtra("an.osintsev.bonrus.edite",
							s1EditePrice);
					intent.putExtra(
							"an.osintsev.bonrus.name_monet",
							namelist.get(listRazdel.get(position))
									.toString()
									+ " "
									+ year.get(listRazdel.get(position))
											.toString());
					startActivityForResult(intent, listRazdel.get(position));
				}
			});



			// INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift.
			if (showdollar) {
				holder.imageByi.setVisibility(View.VISIBLE);
			} else {
				holder.imageByi.setVisibility(View.INVISIBLE);
			}

			// -----------------------------------------
			if (s_comment.get(listRazdel.get(position))!=null)
				if (!s_comment.get(listRazdel.get(position)).toString().equals("")) {
					holder.icomment.setImageResource(R.drawable.notepad);
				} else {
					holder.icomment.setImageResource(R.drawable.notepad_wb);
				}
			else
				holder.icomment.setImageResource(R.drawable.notepad_wb);

			// The comment editor answers with result code 13 and the "comment" extra.
			if (b_comment) {
				holder.icomment.setVisibility(View.VISIBLE);

				holder.icomment.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String m_Comment="";
						if (s_comment.get(listRazdel.get(position))!=null)
							m_Comment = s_comment.get(listRazdel.get(position)).toString();
						else
							m_Comment="";
						Intent intent = new Intent(MonetActivity.this,
								AddCommentActivity.class);
						intent.putExtra("an.osintsev.bonrus.comment",
								m_Comment);
						intent.putExtra(
								"an.osintsev.bonrus.name_monet",
								namelist.get(listRazdel.get(position))
										.toString()
										+ " "
										+ year.get(listRazdel.get(position))
												.toString());
						startActivityForResult(intent, listRazdel.get(position));
					}
				});
			} else {
				holder.icomment.setVisibility(View.INVISIBLE);
			}

			// --------------------------------------------
			switch (nquality.get(listRazdel.get(position))) {
			default:
				holder.iquality.setImageResource(R.drawable.q_zero);
				break;
			case 1:
				holder.iquality.setImageResource(R.drawable.q_g);
				break;
			case 2:
				holder.iquality.setImageResource(R.drawable.q_vg);
				break;
			case 3:
				holder.iquality.setImageResource(R.drawable.q_f);
				break;
			case 4:
				holder.iquality.setImageResource(R.drawable.q_vf);
				break;
			case 5:
				holder.iquality.setImageResource(R.drawable.q_xf);
				break;
			case 6:
				holder.iquality.setImageResource(R.drawable.q_unc);
				break;
			case 7:
				holder.iquality.setImageResource(R.drawable.q_copy);
				break;

			}
			// The grade can be seen and edited only for owned rows. AddQualityActivity answers
			// with result code 10.
			if ((b_quality)&&(nnmonet.get(listRazdel.get(position))>0)) {
				holder.iquality.setVisibility(View.VISIBLE);

				holder.iquality.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MonetActivity.this,
								AddQualityActivity.class);
						intent.putExtra("an.osintsev.bonrus.quality",
								nquality.get(listRazdel.get(position)));
						intent.putExtra(
								"an.osintsev.bonrus.name_monet",
								namelist.get(listRazdel.get(position))
										.toString()
										+ " "
										+ year.get(listRazdel.get(position))
												.toString());
						startActivityForResult(intent, listRazdel.get(position));
					}
				});
			} else {
				holder.iquality.setVisibility(View.INVISIBLE);
			}

			// --------------------------------------------

			holder.image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// API 16 and above get FullMonetActivity with the section id; older devices
					// get OldFullMonetActivity with only the row id.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
						Intent intent = new Intent(MonetActivity.this,
								FullMonetActivity.class);
						intent.putExtra("an.osintsev.bonrus.id_monet",
								idlist.get(listRazdel.get(position)));
						intent.putExtra(
								"an.osintsev.bonrus.id_general",
								id_general);
						startActivity(intent);
					} else {

						Intent intent = new Intent(MonetActivity.this,
								OldFullMonetActivity.class);
						intent.putExtra("an.osintsev.bonrus.id_monet",
								idlist.get(listRazdel.get(position)));
						startActivity(intent);
					}
				}
			});

			// -----------------------------------------------
			holder.nmon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping a zero count marks the note as owned with count 1 and saves it at
					// once without a dialog. A non-zero count opens AddMonetActivity, which
					// answers RESULT_OK with "kol.monet".
					if (nnmonet.get(listRazdel.get(position)) == 0) {
						nnmonet.set(listRazdel.get(position),1);
						new updatemonet_base().execute( listRazdel.get(position) );
					} else {
						Intent intent = new Intent(MonetActivity.this,
								AddMonetActivity.class);
						intent.putExtra("an.osintsev.bonrus.kol_monet",
								nnmonet.get(listRazdel.get(position)));
						intent.putExtra(
								"an.osintsev.bonrus.name_monet",
								namelist.get(listRazdel.get(position))
										.toString()
										+ " "
										+ year.get(listRazdel.get(position))
												.toString());
						startActivityForResult(intent, listRazdel.get(position));
					}
				}
			});
			holder.image.setImageDrawable(GetImageDrawable(listRazdel.get(position)));
			holder.nmonet.setText(namelist.get(listRazdel.get(position))
					.toString());
			holder.myear.setText(year.get(listRazdel.get(position)).toString());

			if (dvor.get(listRazdel.get(position))!=null)
				holder.mdvor.setText(dvor.get(listRazdel.get(position)).toString());
			else
				holder.mdvor.setText("");

			holder.nmon.setText(nnmonet.get(listRazdel.get(position)).toString());

			// Background by count: more than one, less than one, or exactly one, each with its own
			// drawable.
			if (nnmonet.get(listRazdel.get(position)) > 1) {
				holder.nmon.setBackgroundResource(R.drawable.buttonedit1);
			}
			if (nnmonet.get(listRazdel.get(position)) < 1) {
				holder.nmon.setBackgroundResource(R.drawable.buttonedit2);
			}
			if (nnmonet.get(listRazdel.get(position)) == 1) {
				holder.nmon.setBackgroundResource(R.drawable.buttonedit0);
			}

			// The buy link is built at click time from the name, year and dvor texts currently
			// shown in this row's views.
			final ViewHolderMonet finalholder = holder;
			holder.imageByi.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_VIEW);
					sendIntent.setData(Uri
							.parse(getResources().getString(R.string.buyhttp)+"банкнота "
									+ finalholder.nmonet.getText().toString()
									+ " "
									+ finalholder.myear.getText().toString()
									+ " "
									+ finalholder.mdvor.getText().toString()+"&partner=PARTNER_ID"));
					startActivity(sendIntent);
				}
			});

			// Rarity 0 and other unlisted values fall to default: a catalogue price of "0" reads
			// "номинал", anything else is formatted by GetPrice. Rarity 1 is always formatted.
			// Rarity 2 shows "копия" for grade 7 and otherwise "раритет" in its own color.
			switch (raritet.get(listRazdel.get(position))) {
			default:
				holder.image.setBackgroundResource(R.drawable.image1);

				if (!price.get(listRazdel.get(position)).equals("0")) {
					holder.pri
							.setText("цена: "
									+ GetPrice(price.get(listRazdel.get(position)).toString(),
											nquality
													.get(listRazdel
															.get(position)),
											s_myprice.get(
													listRazdel.get(position))
													.toString()));
				} else
					holder.pri.setText("цена: " + "номинал");
				holder.pri.setTextColor(getResources().getColor(
						R.color.Black));

				break;
			case 1:
				holder.image.setBackgroundResource(R.drawable.image2);

				holder.pri.setText("цена: "
						+ GetPrice(price.get(listRazdel.get(position)).toString(),
								nquality.get(listRazdel.get(position)),
								s_myprice.get(listRazdel.get(position))
										.toString()));
				holder.pri.setTextColor(getResources().getColor(
						R.color.Black));
				break;
			case 2:
				holder.image.setBackgroundResource(R.drawable.image3);

				if (nquality.get(listRazdel.get(position)) == 7) {
					holder.pri.setText("цена: " + "копия");
					holder.pri.setTextColor(getResources().getColor(
							R.color.Black));
				} else {
					holder.pri.setText("цена: " + "раритет");
					holder.pri.setTextColor(getResources().getColor(
							R.color.raritet2));
				}

				break;
			}

			// The price text is hidden with INVISIBLE so the row keeps its height.
			if (showprice) {
				holder.pri.setVisibility(View.VISIBLE);
			} else {
				holder.pri.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

	} // end class

	/**
	 * Releases the shared database and helper. The null checks and resets let it be called twice
	 * in a row, as the error paths do.
	 */
	public void CloseDB() {
		if (database != null) {
			database.close();
			database = null;
		}

		if (dbOpenHelper != null) {
			dbOpenHelper.close();
			dbOpenHelper = null;
		}
	}

	/**
	 * super is not called; the activity sets RESULT_OK with an empty intent and finishes itself.
	 */
	@Override
	public void onBackPressed() {

		Intent intent = new Intent();
		setResult(RESULT_OK, intent);

		MonetActivity.this.finish();
	}

	/**
	 * Rebuilds listRazdel from owned counts. Mode 0 takes all rows, 1 those with 0, 2 those above
	 * 0, and 3 those above 1. Counts [0, 1, 2] give [0, 1, 2], [0], [1, 2] and [2]. Any other mode
	 * leaves the list empty.
	 */
	private void getCountRazdel(){

		listRazdel.clear();


		switch (TypeSelectMoney) {
		
		case 0:
			for (int i = 0; i < nnmonet.size(); i++)	
				listRazdel.add(i);
			
			break;
		
		case 3:
			for (int i = 0; i < nnmonet.size(); i++)	
					if (nnmonet.get(i)>1) listRazdel.add(i);
			break;
			
		case 2:
			for (int i = 0; i < nnmonet.size(); i++)	
				if (nnmonet.get(i)>0) listRazdel.add(i);
			break;			
			
		case 1:
			for (int i = 0; i < nnmonet.size(); i++)
				if (nnmonet.get(i)==0) listRazdel.add(i);
			break;
			
		}		
		
		
	}
	//------------------разноидности--------------------------------------------------------------------------------
	private void SetRaznovidMonet(final int id, final int myhttp) {

		// Stores the variety number in the myhttp column, which fillData parses back into
		// raznovid_list. It uses the same open, transaction and close pattern as the other Set*
		// methods.
		try {
			if (path==0){
				dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME));
			}else {
				dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME),0);
			}

			database = dbOpenHelper.openDataBase();
			String query = "";
			query = "update monets set myhttp=" + Integer.toString(myhttp)
					+ " WHERE _id=" + Integer.toString(id);


			try {
				database.beginTransaction();
				database.execSQL(query);
				database.setTransactionSuccessful();
			}
			catch(SQLException e) {

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(MonetActivity.this, e.toString(),
								Toast.LENGTH_LONG).show();
					}
				});


			}
			finally {
				database.endTransaction();
			}

		} catch (final Throwable t) {
			try {
				this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(MonetActivity.this,
								"Ошибка при работе с базой: "
										+ t.toString(), Toast.LENGTH_LONG)
								.show();
					}
				});
			} finally {
				CloseDB();
			}
		}
		CloseDB();
	}


	/**
	 * The one-day pass screen and the purchase screen both answer under FullVersion_REQUEST_CODE,
	 * and onActivityResult then re-reads the flags.
	 */
	private void GotoFullversionOnDay(){
		startActivityForResult(new Intent(this,AdsShow.class), MyCode.FullVersion_REQUEST_CODE);
	}

	private void GotoFullversionBuy() {
		startActivityForResult(new Intent(this,FullVersion.class), MyCode.FullVersion_REQUEST_CODE);
	}

	/**
	 * Row editors use the data index as request code; the result code tells which field changed:
	 * RESULT_OK for count, 10 for grade, 13 for comment, 15 for price, and RAZNOVID_REQUEST_CODE
	 * for variety. The Excel export is recognized by its request code.
	 */
	@Override
	protected
	void onActivityResult(int requestCode, int resultCode,
						  Intent intent) {

			super.onActivityResult(requestCode, resultCode, intent);
			// The full-version and one-day screens both return with FullVersion_REQUEST_CODE. This
			// branch re-reads the flags and returns early, so no row result codes are handled for
			// that request.
			if (requestCode == MyCode.FullVersion_REQUEST_CODE) {
				mozg = mSettings.getBoolean(getResources().getString(R.string.APP_PREFERENCES_TYPEMOZG), false);
				mega_mozg = mozg;
				// This repeats the day-pass check from onCreate, so a pass bought just now unlocks
				// varieties without restarting the screen.
				if (!mozg) {
					// Проверка реклама
					int day = mSettings.getInt(getString(R.string.APP_PREFERENCES_ADSDAY), 0);
					int month = mSettings.getInt(getString(R.string.APP_PREFERENCES_ADSMONTH), 0);
					Calendar calendar = Calendar.getInstance();
					Integer currentweek = calendar.get(Calendar.WEEK_OF_YEAR);
					Integer currentday = calendar.get(Calendar.DAY_OF_MONTH);
					if ((currentweek == month) && (currentday == day)) {
						mozg = true;
					}
				}
				return;
			} else {
				if (resultCode == RESULT_OK) {
					int ni = intent.getIntExtra(
							"an.osintsev.bonrus.kol.monet", -1);
					// -1 means the editor returned no count; otherwise the count is stored at the
					// data index and saved.
					if (ni != -1) {
						//позиция /номер монеты в списке = RequestCode
						nnmonet.set(requestCode,ni);//количество
						new updatemonet_base().execute(requestCode);
					}

				}

				if (resultCode == 10) {
					int qu = intent.getIntExtra(
							"an.osintsev.bonrus.quality", -1);
					if (qu != -1) {

						nquality.set(requestCode,qu);
						new updatequality_base().execute( requestCode );
					}
				}

				if (resultCode == 13) {
					String comment = intent
							.getStringExtra("an.osintsev.bonrus.comment");

					// The returned comment is stored as is, even null; the adapter and the export
					// both treat null as no comment.
					s_comment.set(requestCode, comment);
					new updatecomment_base().execute(requestCode);

				}
				if (resultCode == 15) {
					String edite = intent
							.getStringExtra("an.osintsev.bonrus.edite");


					s_myprice.set(requestCode, edite);
					new updateprice_base().execute( requestCode );

				}
				// для разновидностей
				if (resultCode == MyCode.RAZNOVID_REQUEST_CODE) {
					if (intent!=null){
						int raznovid = intent
								.getIntExtra("an.osintsev.bonrus.raznovid", -1);

						if (raznovid != -1) {
							raznovid_list.set(requestCode, raznovid);
							new updateraznovid_base().execute( requestCode );
						}
					}
				}
				//-------------------------------работа с excel --------------------------------------------------------------------
				if(requestCode==ACTIVITY_CHOOSE_EXCEL){

					if (resultCode==RESULT_OK && intent!=null) {

						Uri selectedFile=null;
						File file=null;
						FileInputStream fis=null;
						OutputStream os = null;

						
						int col=0;
						try {

							if(intent!=null){
								selectedFile=intent.getData();
								// jxl writes to a File, not to a stream. That is why the workbook
								// is built locally before the copy.
								file=FileUtil.from(this,selectedFile);

								// создаем книгу
								WritableWorkbook wbook =
										Workbook.createWorkbook(file);

								// создаем лист внутри книги
								WritableSheet sheet =
										wbook.createSheet("Page1", 0);
								Label label;
								
								
								

								// Label(столбец, строка, содержимое);
								// нумерация начинается с 0
								label = new Label(0, 0, "Название");
								col=0;
								try {
									sheet.addCell(label);
									col++;
								} catch (RowsExceededException e) {
									Toast.makeText(this,
											"Error: " + e.toString(),
											Toast.LENGTH_LONG).show();
									e.printStackTrace();
								} catch (WriteException e) {
									Toast.makeText(this,
											"Error: " + e.toString(),
											Toast.LENGTH_LONG).show();
									e.printStackTrace();
								}
								
								label = new Label(col, 0, "Особенность");
								
								try {
									sheet.addCell(label);
									col++;
								} catch (RowsExceededException e) {
									Toast.makeText(this,
											"Error: " + e.toString(),
											Toast.LENGTH_LONG).show();
									e.printStackTrace();
								} catch (WriteException e) {
									Toast.makeText(this,
											"Error: " + e.toString(),
											Toast.LENGTH_LONG).show();
									e.printStackTrace();
								}
								
								label = new Label(col, 0, "Год");
								
								try {
									sheet.addCell(label);
									col++;
								} catch (RowsExceededException e) {
									Toast.makeText(this,
											"Error: " + e.toString(),
											Toast.LENGTH_LONG).show();
									e.printStackTrace();
								} catch (WriteException e) {
									Toast.makeText(this,
											"Error: " + e.toString(),
											Toast.LENGTH_LONG).show();
									e.printStackTrace();
								}
								
								label = new Label(col, 0, "Состояние");

								try {
									sheet.addCell(label);
									col++;
								} catch (RowsExceededException e) {
									Toast.makeText(this,
											"Error: " + e.toString(),
											Toast.LENGTH_LONG).show();
									e.printStackTrace();
								} catch (WriteException e) {
									Toast.makeText(this,
											"Error: " + e.toString(),
											Toast.LENGTH_LONG).show();
									e.printStackTrace();
								}
								
								label = new Label(col, 0, "Кол-во");

								try {
									sheet.addCell(label);
									col++;
								} catch (RowsExceededException e) {
									Toast.makeText(this,
											"Error: " + e.toString(),
											Toast.LENGTH_LONG).show();
									e.printStackTrace();
								} catch (WriteException e) {
									Toast.makeText(this,
											"Error: " + e.toString(),
											Toast.LENGTH_LONG).show();
									e.printStackTrace();
								}
								
								label = new Label(col, 0, "Цена");
								
								try {
									sheet.addCell(label);
									col++;
								} catch (RowsExceededException e) {
									Toast.makeText(this,
											"Error: " + e.toString(),
											Toast.LENGTH_LONG).show();
									e.printStackTrace();
								} catch (WriteException e) {
									Toast.makeText(this,
											"Error: " + e.toString(),
											Toast.LENGTH_LONG).show();
									e.printStackTrace();
								}
								
								
								label = new Label(col, 0, "Комментарий");
								
								try {
									sheet.addCell(label);
								} catch (RowsExceededException e) {
									Toast.makeText(this,
											"Error: " + e.toString(),
											Toast.LENGTH_LONG).show();
									e.printStackTrace();
								} catch (WriteException e) {
									Toast.makeText(this,
											"Error: " + e.toString(),
											Toast.LENGTH_LONG).show();
									e.printStackTrace();
								}								
		
								int row=0;
								String s_dvor="";
								// Data rows start at row 1, one per listRazdel entry. col is reset
								// for each row.
								for(int i=0;i<listRazdel.size();i++) {
									col=0;
									row++;
									label = new Label(col, row, namelist.get(listRazdel.get(i)) .toString());
									try {
										sheet.addCell(label);
										col++;
									} catch (RowsExceededException e) {
										Toast.makeText(this,
												"Error: " + e.toString(),
												Toast.LENGTH_LONG).show();
										e.printStackTrace();
									} catch (WriteException e) {
										Toast.makeText(this,
												"Error: " + e.toString(),
												Toast.LENGTH_LONG).show();
										e.printStackTrace();
									}
									
									
									
									if (dvor.get(listRazdel.get(i))!=null)
										s_dvor= dvor.get(listRazdel.get(i)).toString();
									else
										s_dvor="";
									
									
									label = new Label(col, row, s_dvor);
									
									try {
										sheet.addCell(label);
										col++;
									} catch (RowsExceededException e) {
										Toast.makeText(this,
												"Error: " + e.toString(),
												Toast.LENGTH_LONG).show();
										e.printStackTrace();
									} catch (WriteException e) {
										Toast.makeText(this,
												"Error: " + e.toString(),
												Toast.LENGTH_LONG).show();
										e.printStackTrace();
									}

									
									label = new Label(col, row, year.get(listRazdel.get(i) ) .toString());
									
									try {
										sheet.addCell(label);
										col++;
									} catch (RowsExceededException e) {
										Toast.makeText(this,
												"Error: " + e.toString(),
												Toast.LENGTH_LONG).show();
										e.printStackTrace();
									} catch (WriteException e) {
										Toast.makeText(this,
												"Error: " + e.toString(),
												Toast.LENGTH_LONG).show();
										e.printStackTrace();
									}
									
									
									// Grade codes map to letters as in the grade icons; 0 and
									// unknown codes give an empty cell.
									String quality ="";
									switch (nquality.get(listRazdel.get(i) )){
							        case 1: quality="G" ;break;
							        case 2: quality="VG";break;
							        case 3: quality="F" ;break;
							        case 4: quality="VF";break;
							        case 5: quality="XF";break;
							        case 6: quality="UNC";break;
							        case 7: quality="Copy";break;
							        default: quality = "" ;break;
									}									
									
									label = new Label(col, row, quality);
									
									try {
										sheet.addCell(label);
										col++;
									} catch (RowsExceededException e) {
										Toast.makeText(this,
												"Error: " + e.toString(),
												Toast.LENGTH_LONG).show();
										e.printStackTrace();
									} catch (WriteException e) {
										Toast.makeText(this,
												"Error: " + e.toString(),
												Toast.LENGTH_LONG).show();
										e.printStackTrace();
									}
									
									label = new Label(col, row, nnmonet.get(listRazdel.get(i) ) .toString());
									
									try {
										sheet.addCell(label);
										col++;
									} catch (RowsExceededException e) {
										Toast.makeText(this,
												"Error: " + e.toString(),
												Toast.LENGTH_LONG).show();
										e.printStackTrace();
									} catch (WriteException e) {
										Toast.makeText(this,
												"Error: " + e.toString(),
												Toast.LENGTH_LONG).show();
										e.printStackTrace();
									}
									
									
									// The price cell uses the same text as the list, so it can
									// hold "$", "копия" or a rounded rouble value.
									String pr=GetPrice(price.get(listRazdel.get(i) ) .toString(),
											nquality.get(listRazdel.get(i)), s_myprice.get(listRazdel.get(i)).toString()) ;

									
									
									label = new Label(col, row, pr);
									
									try {
										sheet.addCell(label);
										col++;
									} catch (RowsExceededException e) {
										Toast.makeText(this,
												"Error: " + e.toString(),
												Toast.LENGTH_LONG).show();
										e.printStackTrace();
									} catch (WriteException e) {
										Toast.makeText(this,
												"Error: " + e.toString(),
												Toast.LENGTH_LONG).show();
										e.printStackTrace();
									}									
									String com="";
									if (s_comment.get(listRazdel.get(i) )!=null)
										com=s_comment.get(listRazdel.get(i)) .toString();
									
									
									label = new Label(col, row, com);
									
									try {
										sheet.addCell(label);
									} catch (RowsExceededException e) {
										Toast.makeText(this,
												"Error: " + e.toString(),
												Toast.LENGTH_LONG).show();
										e.printStackTrace();
									} catch (WriteException e) {
										Toast.makeText(this,
												"Error: " + e.toString(),
												Toast.LENGTH_LONG).show();
										e.printStackTrace();
									}									
								}
									
							
								// An IOException from write skips close and goes to the outer
								// catch, which returns before the copy.
								wbook.write();
								// закрываем
								try {
									wbook.close();
								} catch (WriteException e) {
									Toast.makeText(this,
											"Error: " + e.toString(),
											Toast.LENGTH_LONG).show();
									e.printStackTrace();
								}								
							}
							

						}

						catch (IOException e) {
							Toast.makeText(this, "Error: " + e.toString(),
									Toast.LENGTH_LONG).show();
							e.printStackTrace();
							// Returning here skips the byte copy, so the chosen URI gets nothing
							// when building the workbook failed.
							return;
						}
						// Copies the local file in 1 KB chunks into the chosen URI. The success
						// toast appears only when the loop finishes; a copy error is shown instead.
						try {
							 os = getContentResolver().openOutputStream(intent.getData());
							 fis = new FileInputStream(file); // Чтение файла
							 byte buf[] = new byte[1024];
							 int len;
							 while ((len = fis.read(buf)) != -1) {
								 os.write(buf, 0, len);
							 }
							 
							 Toast.makeText(this, 
										getResources().getString(R.string.msg_excelsave),
										Toast.LENGTH_LONG).show();

						} catch (IOException e) {
							Toast.makeText(this, "Error: " + e.toString(),
									Toast.LENGTH_LONG).show();
						} finally {
							 // Both streams are closed, and the first close error is kept. Any
							 // close error ends the method without a further message.
							 IOException exeption = null;
							 try{
							  if (os != null) os.close();
							 } catch (IOException e) {
							  exeption = e;
							 }
							 try{
							     if (fis != null) fis.close();
							 } catch (IOException e) {
							       exeption = exeption == null ? e : exeption;
							 }
							 if (exeption != null)
							        return;
							 }					


					}

				}
				//---------------------------------------------------------------------------------------------------------
			}
	}



	
}
