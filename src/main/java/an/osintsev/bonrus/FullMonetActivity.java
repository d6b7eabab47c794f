/*
 * Shows the details of one banknote, read by id from a local SQLite database, as a list of label
 * and value rows with its picture from the app's assets. When a Firebase user is signed in, it
 * also shows Have, Want and Sell buttons whose counts come from a Parse Cloud function. onCreate
 * reads the settings and starts create_base. Its background step, fillData, fills listdata and the
 * shared fields str_avers, adres, price, info_year, info_name and my_qulity. onPostExecute and the
 * click handlers then read those fields. Each click handler passes them, with the id shifted by
 * DELETE, to another screen, and the counts are fetched again when that screen returns RESULT_OK.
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

import com.google.firebase.auth.FirebaseAuth;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

public class FullMonetActivity extends Activity {
    ImageView imagerevers;
    private SQLiteDatabase database;
    private ExternalDbOpenHelper dbOpenHelper;
    private ListView gridview;
    private myAdapter mAdapter;
    private ArrayList<String> listdata;
    private Button butFull, butHave, butBuy, butWant;
    private final String http = "http://www.coinclub.example/bona/";
    /**
     * adres is the image link built by fillData. info_year and info_name are the year and name
     * text passed to the Want, Have and Sell screens.
     */
    private String adres = "", info_year = "", info_name = "";
    private int id_monet;
    private int id_general;
    /**
     * Chosen from preferences: when true, the base price is shown multiplied by valuedollar
     * instead of the stored USD figure.
     */
    boolean b_pricerub = false;
    String znak = "";
    private FirebaseAuth mAuth;
    /**
     * The value set here is replaced in onCreate by the saved rate, or by the kyrs string resource
     * when no rate is saved.
     */
    String valuedollar = "60";
    private SharedPreferences mSettings;
    String str_avers = "";
    /**
     * Selects which ExternalDbOpenHelper constructor fillData uses: 0 picks the two-argument one,
     * and any other value, including the default -1, picks the three-argument one.
     */
    private int path = -1;
    private SharedPreferences sp;
    /**
     * The price sent to other screens: the stored price, the nominal as a fallback, or -2 when
     * raritet is 2.
     */
    private float price = 0;
    /**
     * Offset added to id_monet before the id is sent to the cloud function or to other activities.
     */
    private int DELETE = 0;
    private int my_qulity = 0;


    public FullMonetActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fullinfo);
        // Both ids default to -1 when the intent lacks the extra. The query is then built with
        // _id=-1.
        id_monet = getIntent().getIntExtra("an.osintsev.bonrus.id_monet", -1);
        id_general = getIntent().getIntExtra("an.osintsev.bonrus.id_general", -1);
        DELETE = MyCode.IDHelper.DELETEBON;
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        mSettings = getSharedPreferences(getResources().getString(R.string.APP_PREFERENCES), Context.MODE_PRIVATE);
        //Извлекаем в какой валюте цена 
        b_pricerub = sp.getBoolean(getString(R.string.APP_PREFERENCES_PRICERUB), false);
        valuedollar = mSettings.getString(getString(R.string.APP_PREFERENCES_APP_PREFERENCES_PRICERUBVALUE), getString(R.string.kyrs));
        //Путь к БД
        path = mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH), -1);
        butFull = findViewById(R.id.butfull);
        butHave = findViewById(R.id.buthave);
        butWant = findViewById(R.id.butwant);
        butBuy = findViewById(R.id.butbyimonet);
        imagerevers = findViewById(R.id.icon_pic);
        gridview = findViewById(R.id.GridMonet);
        // Any failure here is swallowed. The buttons then keep their layout state and the data
        // load below still runs.
        try {
            // Инициируем объект FirebaseAuth
            mAuth = FirebaseAuth.getInstance();
            if (mAuth.getCurrentUser() != null) {
                HaveWantBuy();
            } else {
                butHave.setVisibility(View.INVISIBLE);
                butWant.setVisibility(View.INVISIBLE);
                butBuy.setVisibility(View.GONE);
            }
        } catch (Throwable ignored) {
        }
        // fillData runs off the UI thread. The views are only touched afterwards, in
        // onPostExecute.
        new create_base().execute();
    }

    //Процедура чтения базы данных
    private void fillData() {
        String dvor = "";
        String myprice = "";
        String info = "";
        String size = "";
        String date_v, date_vivod;
        String krauze = "";
        listdata = new ArrayList<>();
        Cursor cursor = null;
        try {
            //Открываем базу данных
            if (path == 0) {
                dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME));
            } else {
                dbOpenHelper = new ExternalDbOpenHelper(this, getResources().getString(R.string.DB_NAME), 0);
            }

            database = dbOpenHelper.openDataBase();
            // id_monet is an int, so only digits are concatenated into the SQL.
            String query = "select * from monets where _id=" + id_monet + " ORDER BY _id ASC";
            cursor = database.rawQuery(query, null);


            // Every matching row overwrites the same fields, so the last row read decides
            // str_avers, price, adres and the info strings.
            while (cursor.moveToNext()) {
                str_avers = cursor.getString(cursor.getColumnIndex("pic"));

                String name = cursor.getString(cursor.getColumnIndex("name"));
                if (name != null) {
                    // Rows are always added in pairs, label then value, so labels sit at even
                    // positions and values at odd ones. getView relies on this to alternate the
                    // colours.
                    listdata.add("Название банкноты");
                    listdata.add(name);
                    info_name = name;
                } else
                    info_name = "";

                String year = cursor.getString(cursor.getColumnIndex("year"));
                if (year != null) {
                    listdata.add("Год");
                    listdata.add(year);
                    info_year = year;
                } else
                    info_year = "";
                Integer quality = cursor.getInt(cursor.getColumnIndex("quality"));

                if (quality != null)
                    my_qulity = quality;
                else
                    my_qulity = 0;

                dvor = cursor.getString(cursor.getColumnIndex("dvor"));
                if (dvor != null) {
                    if (!dvor.equals("")) {
                        listdata.add("Особенность");
                        listdata.add(dvor);
                        // The feature text is appended to the year for the other screens, so a
                        // year of 1998 with feature A is sent as "1998 A".
                        info_year = info_year + " " + dvor;
                    }
                }

                size = cursor.getString(cursor.getColumnIndex("size"));
                if (size != null) {
                    if (!size.equals("")) {
                        listdata.add("Размер банкноты,мм");
                        listdata.add(size);
                    }
                }
                date_v = cursor.getString(cursor.getColumnIndex("date_vipusk"));
                if (date_v != null) {
                    if (!date_v.equals("")) {
                        listdata.add("Введена в обращение");
                        listdata.add(date_v);
                    }
                }
                date_vivod = cursor.getString(cursor.getColumnIndex("date_vivod"));
                if (date_vivod != null) {
                    if (!date_vivod.equals("")) {
                        listdata.add("Выведена из обращения");
                        listdata.add(date_vivod);
                    }
                }
                krauze = cursor.getString(cursor.getColumnIndex("krauze"));
                if (krauze != null) {
                    if (!krauze.equals("")) {
                        listdata.add("Номер по Краузе");
                        listdata.add(krauze);
                    }
                }

                info = cursor.getString(cursor.getColumnIndex("info"));
                if (info != null) {
                    listdata.add("Информация");
                    listdata.add(info);
                }
                String grade = "";
                int type_price = cursor.getInt(cursor.getColumnIndex("type_price"));
                // Codes 4 to 7 map to the grades F, VF, XF and UNC. Any other code leaves grade
                // empty, so the label shows empty brackets.
                switch (type_price) {
                    case 4:
                        grade = "F";
                        break;
                    case 5:
                        grade = "VF";
                        break;
                    case 6:
                        grade = "XF";
                        break;
                    case 7:
                        grade = "UNC";
                        break;

                }
                String priceTek=cursor.getString(cursor.getColumnIndex("price"));
                // A stored price of "0" skips the whole price section and leaves price unchanged,
                // which lets the raritet fallback below take over.
                if (!priceTek.equals("0")) {
                    // The price passed on is the raw figure when the lang resource is "name_en";
                    // otherwise it is multiplied by the valuecurrnecy integer resource.
                    if (getResources().getString(R.string.lang).equals("name_en")) {
                        price = Float.parseFloat(priceTek);
                    } else {
                        price = Float.parseFloat(priceTek) * getResources().getInteger(R.integer.valuecurrnecy);
                    }

                    float converted = 0;

                    // With the local-currency option off, the stored text is shown unchanged as a
                    // USD figure.
                    if (b_pricerub == false) {
                        listdata.add("Цена базовая(" + grade + "),USD");
                        listdata.add(priceTek);

                    } else {
                        if (b_pricerub == false) {
                            converted = Float.parseFloat(priceTek);
                        } else {
                            // With a rate of 61, a stored price of 0.75 gives 45.75.
                            converted = Float.parseFloat(priceTek) * Float.parseFloat(valuedollar);
                        }

                        float priceLocal = Float.parseFloat(Float.toString(converted));
                        BigDecimal bd = new BigDecimal(priceLocal);
                        // HALF_UP at scale 0 turns 45.75 into 46, so the local price is shown as a
                        // whole number.
                        BigDecimal rounded = bd.setScale(0, BigDecimal.ROUND_HALF_UP);
                        String temp = "" + rounded;

                        listdata.add("Цена базовая(" + grade + ")(в своей валюте)");
                        listdata.add(temp);
                    }
                }
                Integer raritet = cursor.getInt(cursor.getColumnIndex("raritet"));

                if (raritet != null) {
                    // Applies only when the price section left price at 0. raritet 2 marks it as
                    // -2, and raritet 0 takes the nominal, divided by valuecurrnecy when the
                    // countryname resource is "name_en".
                    if (price == 0) {

                        if (raritet == 2) {
                            //Валюта
                            price = -2;
                        }
                        if (raritet == 0)

                        //Находим значение
                        {
                            if (getResources().getString(R.string.countryname).equals("name_en")) {
                                price = cursor.getFloat(cursor.getColumnIndex("nominal")) / getResources().getInteger(R.integer.valuecurrnecy);
                            } else {
                                price = cursor.getFloat(cursor.getColumnIndex("nominal"));
                            }
                        }

                    }
                }

                myprice = cursor.getString(cursor.getColumnIndex("myprice"));
                // The personal price row appears only when the column holds non-empty text.
                if (!myprice.equals("")) {
                    listdata.add("Моя цена");
                    listdata.add(myprice);
                }

                String http_tek = cursor.getString(cursor.getColumnIndex("http"));
                // Without a link adres stays empty, and onPostExecute hides the button.
                if (http_tek != null)
                    adres = http + http_tek + ".jpg";
                else {
                    adres = "";
                }
            }
        } catch (final Throwable e) {
            // Toasts must be posted to the UI thread because fillData runs in doInBackground.
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(FullMonetActivity.this, "Ошибка при работе с базой: " + e.toString(), Toast.LENGTH_LONG).show();
                }
            });
        } finally {
            // The cursor, database and helper are closed even when reading fails. CloseDB nulls
            // both, so calling it again does nothing.
            if (cursor != null) cursor.close();
            CloseDB();
        }
    }

    //Процедура перехода по ссылке в Интернет
    public void onClick(View view) {
        // Opens adres, the base address plus the row's http value plus ".jpg", in whatever app
        // handles ACTION_VIEW.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(adres));
        startActivity(browserIntent);
    }

    //Нажатие на изображение: просмотр в полном размере
    public void onClickimg(View view) {
        // Fullimage receives only the picture name read from the pic column.
        Intent intent_monet = new Intent(this, Fullimage.class);
        intent_monet.putExtra("an.osintsev.bonrus.str_avers", str_avers);
        startActivity(intent_monet);
    }

    /**
     * Closes the database before its helper, and clears both references so later calls skip them.
     */
    public void CloseDB() {
        // Закрыть базу данных
        if (database != null) {
            database.close();
            database = null;
        }
        if (dbOpenHelper != null) {
            dbOpenHelper.close();
            dbOpenHelper = null;
        }
    }

    //Адаптер
    public class myAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;

        /**
         * Shows listdata one string per row. getItem returns the position itself, and getString
         * returns the row text.
         */
        public myAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return listdata.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        public String getString(int position) {
            return listdata.get(position).toString();
        }

        @Override
        public long getItemId(int position) {
            return position;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // Rows are inflated once and reused through convertView. Only their text and
                // colour are reset for each position.
                convertView = mLayoutInflater.inflate(R.layout.fullmonet_item, null);
            }
            TextView strtext = convertView.findViewById(R.id.StrText);
            strtext.setText(listdata.get(position).toString());
            // Odd positions, which hold values, get a white background; even positions, which hold
            // labels, get light grey.
            convertView.setBackgroundColor(((position & 1) == 1) ? Color.WHITE : Color.LTGRAY);
            return convertView;
        }
    }

    private class create_base extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            fillData();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // A null picture name hides the image. Any failure opening or decoding the asset
                // is caught and reported with the img_error text.
                if (str_avers != null) {
                    InputStream ims = getAssets().open(str_avers + ".gif");
                    final Drawable d = Drawable.createFromStream(ims, null);
                    ims.close();
                    imagerevers.setVisibility(View.VISIBLE);
                    imagerevers.setImageDrawable(d);

                } else
                    imagerevers.setVisibility(View.GONE);
            } catch (final Throwable e) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(FullMonetActivity.this, getResources().getString(R.string.img_error) + e.toString(), Toast.LENGTH_LONG).show();
                    }
                });
            }
            // Runs after fillData, so the link button appears only when a row supplied an http
            // value.
            butFull.setVisibility(adres.equals("") ? View.GONE : View.VISIBLE);
            // The adapter is created only after listdata has been filled, because getCount reads
            // its size.
            mAdapter = new myAdapter(FullMonetActivity.this);
            gridview.setAdapter(mAdapter);
        }
    }

    //кнопка я хочу получить эту монету
    public void ClickWant(View view) {
        // Without a signed-in user, a toast asks for authorisation and nothing is opened.
        if (mAuth.getCurrentUser() != null) {
            Intent intent_want = new Intent(this, WantActivity.class);
            intent_want.putExtra("an.osintsev.bonrus.id_monet", DELETE+id_monet);
            // type 1 marks a want request. ClickHave opens the same activity with type 0.
            intent_want.putExtra("an.osintsev.bonrus.type", 1);
            intent_want.putExtra("an.osintsev.bonrus.id_general", id_general);
            intent_want.putExtra("an.osintsev.bonrus.strrevers", str_avers);
            intent_want.putExtra("an.osintsev.bonrus.info_year", info_year);
            intent_want.putExtra("an.osintsev.bonrus.info_name", info_name);
            intent_want.putExtra("an.osintsev.bonrus.price", price);
            // WantFullMonet_REQUEST_CODE is matched in onActivityResult to refresh the counts.
            startActivityForResult(intent_want, MyCode.WantFullMonet_REQUEST_CODE);

        } else {
            Toast.makeText(this, getResources().getString(R.string.msg_autorization), Toast.LENGTH_LONG).show();
        }
    }

    //Я обладатель данной монеты
    public void ClickHave(View view) {
        if (mAuth.getCurrentUser() != null) {
            Intent intent_want = new Intent(this, WantActivity.class);
            intent_want.putExtra("an.osintsev.bonrus.id_monet", DELETE+id_monet);
            intent_want.putExtra("an.osintsev.bonrus.type", 0);
            intent_want.putExtra("an.osintsev.bonrus.id_general", id_general);
            intent_want.putExtra("an.osintsev.bonrus.strrevers", str_avers);
            intent_want.putExtra("an.osintsev.bonrus.info_year", info_year);
            intent_want.putExtra("an.osintsev.bonrus.info_name", info_name);
            intent_want.putExtra("an.osintsev.bonrus.price", price);
            // HaveFullMonet_REQUEST_CODE is matched in onActivityResult to refresh the counts.
            startActivityForResult(intent_want, MyCode.HaveFullMonet_REQUEST_CODE);
        } else {
            Toast.makeText(this, getResources().getString(R.string.msg_autorization), Toast.LENGTH_LONG).show();
        }
    }

    //Закрыть диалог
    public void ClickClose(View view) {
        finish();
    }

    //кнопка я продаю данную монету
    public void ClickBuy(View view) {
        if (mAuth.getCurrentUser() != null) {
            // Selling goes to WantBuyActivity instead, with type 0 and the quality read from the
            // row added.
            Intent intent_want = new Intent(this, WantBuyActivity.class);
            intent_want.putExtra("an.osintsev.bonrus.id_monet", DELETE+id_monet);
            intent_want.putExtra("an.osintsev.bonrus.type", 0);
            intent_want.putExtra("an.osintsev.bonrus.id_general", id_general);
            intent_want.putExtra("an.osintsev.bonrus.strrevers", str_avers);
            intent_want.putExtra("an.osintsev.bonrus.info_year", info_year);
            intent_want.putExtra("an.osintsev.bonrus.info_name", info_name);
            intent_want.putExtra("an.osintsev.bonrus.price", price);
            intent_want.putExtra("an.osintsev.bonrus.qulity", my_qulity);
            // BuyMonet_REQUEST_CODE is matched in onActivityResult to refresh the counts.
            startActivityForResult(intent_want, MyCode.BuyMonet_REQUEST_CODE);
        } else {
            Toast.makeText(this, getResources().getString(R.string.msg_autorization), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends DELETE plus id_monet and a second parameter to the cloud function. The parameter's
     * name comes from the MyKey resource. Its value comes from DeCode, using string resources and
     * ten characters, indices 4 to 13, of the web client id.
     */
    public void HaveWantBuy() {
        final HashMap<String, Object> params = new HashMap<>();
        params.put("idMonet", DELETE+id_monet);
        params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));

        ParseCloud.callFunctionInBackground(getResources().getString(R.string.GetCountWantHaveBuy), params, new FunctionCallback<HashMap>() {

            @Override
            public void done(HashMap map, ParseException e) {

                // On an error or a null map the buttons are left as they were. In onCreate that
                // means hidden, since this is only called there for a signed-in user.
                if (e == null) {
                    if (map != null) {
                        Integer count_want = (Integer) map.get("want");
                        Integer count_have = (Integer) map.get("have");
                        Integer count_buy = (Integer) map.get("buy");
                        // Each label becomes the button text followed by the count in brackets,
                        // for example a have count of 3 gives "(3)".
                        butHave.setText(getResources().getString(R.string.bHaveMonet) + "(" + Long.toString(count_have) + ")");
                        butHave.setVisibility(View.VISIBLE);
                        butWant.setText(getResources().getString(R.string.bWantMonet) + "(" + Long.toString(count_want) + ")");
                        butWant.setVisibility(View.VISIBLE);
                        butBuy.setText(getResources().getString(R.string.bBuyMonet) + "(" + Long.toString(count_buy) + ")");
                        butBuy.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    //Возвращаемся с кардии хочу получить эту монету
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each of the three request codes refreshes the counts only on RESULT_OK. Cancelled
        // results and other codes change nothing.
        if (requestCode == MyCode.WantFullMonet_REQUEST_CODE) {

            // Making sure the request was successful
            if (resultCode == RESULT_OK) {
                HaveWantBuy();
            }
        }
        //Возвращаемся с кардии я владею этой монетой
        if (requestCode == MyCode.HaveFullMonet_REQUEST_CODE) {

            // Making sure the request was successful
            if (resultCode == RESULT_OK) {
                HaveWantBuy();
            }
        }
        if (requestCode == MyCode.BuyMonet_REQUEST_CODE) {

            // Making sure the request was successful
            if (resultCode == RESULT_OK) {
                HaveWantBuy();
            }
        }
    }

}
