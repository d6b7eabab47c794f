/*
 * Shows the collectors who want a banknote or offer it for exchange, as returned by a Parse cloud
 * function. onCreate reads the extras, fills the header and picture, wires the list and then calls
 * LoadList. LoadList sends the banknote id, the key param and the type to the function named by
 * getFunction. It turns each returned map into a DisplayMonet with ToDisplay, stores them in
 * listdata, and myAdapter draws listdata. Subclasses change the layout, title and function through
 * getLayout, getHead and getFunction, which onCreate calls before looking up its own views.
 */
package an.osintsev.bonrus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Started from FullMonetActivity (WantFullMonet_REQUEST_CODE "want", type 1;
 * HaveFullMonet_REQUEST_CODE "have", type 0) with the banknote's id (+400000), picture, year, name and price. Lists the collectors who want it or
 * have it for exchange, one DisplayMonet a row; a tap on a row writes to the collector. Always
 * finishes with RESULT_OK, so FullMonetActivity refreshes its counts.
 */
public class WantActivity extends Activity {
    /**
     * Indexed by the quality code from the cloud. Slot 0 is empty, so getView shows a quality only
     * for codes 1 to 7, and WantBuyActivity replaces slot 0 in its own copy.
     */
    static final String[] QULITY = {"", "G", "VG", "F", "VF", "XF", "UNC", "Копия"};
    protected int id_monet, type;
    protected String str_revers, info_year, info_name;
    protected float price;
    protected ArrayList<DisplayMonet> listdata = new ArrayList<>();
    protected myAdapter mAdapter;
    protected TextView empty;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Whatever layout getLayout returns must contain want_head, want_pic, want_empty and
        // want_list, since all four are looked up below.
        setContentView(getLayout());
        // Is -1 when the extra is absent, and that value is still sent to the cloud as it is.
        id_monet = getIntent().getIntExtra("an.osintsev.bonrus.id_monet", -1);
        type = getIntent().getIntExtra("an.osintsev.bonrus.type", 0);
        str_revers = getIntent().getStringExtra("an.osintsev.bonrus.strrevers");
        info_year = getIntent().getStringExtra("an.osintsev.bonrus.info_year");
        info_name = getIntent().getStringExtra("an.osintsev.bonrus.info_name");
        price = getIntent().getFloatExtra("an.osintsev.bonrus.price", 0);
        setTitle(getHead());
        // Set before anything else, so every way of leaving the screen reports RESULT_OK.
        setResult(RESULT_OK);

        ((TextView) findViewById(R.id.want_head)).setText(info_name + " " + info_year
                + (price > 0 ? "\nЦена по каталогу: " + Math.round(price) : ""));
        // The picture is the asset named by the revers extra plus ".gif". Any failure, including a
        // missing asset, just leaves the image empty.
        try {
            InputStream ims = getAssets().open(str_revers + ".gif");
            ((ImageView) findViewById(R.id.want_pic)).setImageDrawable(Drawable.createFromStream(ims, null));
            ims.close();
        } catch (Throwable ignored) {
        }
        empty = findViewById(R.id.want_empty);
        ListView list = findViewById(R.id.want_list);
        mAdapter = new myAdapter(this);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The list position indexes listdata directly, matching getItemId, which returns
                // the position.
                String email = listdata.get(position).messageEmail;
                // A tap on a row without an email does nothing.
                if (email.equals("")) return;
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
                intent.putExtra(Intent.EXTRA_SUBJECT, info_name + " " + info_year);
                // Swallowed so that a tap on a device with no mail app does not end the activity.
                try {
                    startActivity(intent);
                } catch (Throwable ignored) {
                }
            }
        });
        LoadList();
    }

    protected int getLayout() {
        return R.layout.want_list;
    }

    protected String getHead() {
        return type == 1 ? "Ищут эту банкноту" : "Есть для обмена";
    }

    protected String getFunction() {
        return getString(R.string.GetWantHave);
    }

    /**
     * Base params shared by LoadList and WantBuyActivity.ClickPublish: the banknote id, plus a
     * value that DeCode derives from three string resources, stored under the key named by MyKey.
     * substring(4, 14) takes the ten characters at indexes 4 through 13.
     */
    protected HashMap<String, Object> KeyParams() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("idMonet", id_monet);
        params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));
        return params;
    }

    // The list comes from the cloud: one map a collector (see stubs/parse-server/cloud/main.js).
    protected void LoadList() {
        // Shown while the call is pending. On an error the message replaces this text and the
        // previous rows stay in place.
        empty.setText("Загрузка...");
        empty.setVisibility(View.VISIBLE);
        HashMap<String, Object> params = KeyParams();
        params.put("type", type);
        ParseCloud.callFunctionInBackground(getFunction(), params, new FunctionCallback<List<Map<String, Object>>>() {
            public void done(List<Map<String, Object>> list, ParseException e) {
                if (e != null) {
                    empty.setText("Ошибка: " + e.getMessage());
                    return;
                }
                // Cleared only after a successful answer, so a repeated LoadList (as ClickPublish
                // does) replaces the rows instead of adding duplicates.
                listdata.clear();
                for (Map<String, Object> m : list) listdata.add(ToDisplay(m));
                empty.setText("Пока никого нет");
                // The empty text is hidden as soon as at least one row exists.
                empty.setVisibility(listdata.isEmpty() ? View.VISIBLE : View.GONE);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    DisplayMonet ToDisplay(Map<String, Object> m) {
        DisplayMonet d = new DisplayMonet();
        d.messageUser = (String) m.get("user");
        d.messageEmail = (String) m.get("email");
        d.messageFoto = (String) m.get("foto");
        d.messageCountry = (String) m.get("country");
        // Read through Number because the decoded answer may hold Integer, Long or Double for the
        // same field.
        d.messageTime = ((Number) m.get("time")).longValue();
        d.messagePrice = ((Number) m.get("price")).floatValue();
        d.Qulity = ((Number) m.get("qulity")).intValue();
        String[] contact = getResources().getStringArray(R.array.ListSetType);
        int c = ((Number) m.get("contact")).intValue();
        // An out-of-range contact code falls back to the first entry. For example, c = 5 with a
        // three-entry array shows contact[0].
        d.messageComment = "Связь: " + (c >= 0 && c < contact.length ? contact[c] : contact[0]);
        // The piece count is added only for type 0 ("have") and only when it is positive, giving
        // e.g. "Связь: …, шт.: 2".
        if (type == 0 && ((Number) m.get("count")).intValue() > 0)
            d.messageComment += ", шт.: " + m.get("count");
        // Any comment other than the empty string goes on its own line below the contact text.
        if (!"".equals(m.get("comment"))) d.messageComment += "\n" + m.get("comment");
        return d;
    }

    public class myAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;

        public myAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return listdata.size();
        }

        public Object getItem(int position) {
            return listdata.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled: a view is inflated only when none is given, and every field is set
         * again below so nothing from an earlier row remains.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.want_item, null);
            }
            DisplayMonet d = listdata.get(position);
            ((TextView) convertView.findViewById(R.id.want_user)).setText(d.messageUser.equals("") ? "Коллекционер" : d.messageUser);
            ((TextView) convertView.findViewById(R.id.want_email)).setText(d.messageEmail);
            ((TextView) convertView.findViewById(R.id.want_info)).setText(
                    (d.messageCountry.equals("") ? "" : d.messageCountry + "\n") + d.messageComment
                            + "\nБыл в сети: " + (d.messageTime == 0 ? "-" : new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date(d.messageTime))));
            // Positive prices are rounded, e.g. 149.6 becomes "Цена: 150". A price of -2 shows
            // "редкая", and any other value shows no price. The quality is joined with ", " when a
            // price is present, e.g. "Цена: 150, состояние: VF" for code 4.
            String s = "";
            if (d.messagePrice > 0) s = "Цена: " + Math.round(d.messagePrice);
            if (d.messagePrice == -2) s = "Цена: редкая";
            if (d.Qulity > 0 && d.Qulity < QULITY.length) s += (s.equals("") ? "" : ", ") + "состояние: " + QULITY[d.Qulity];
            ((TextView) convertView.findViewById(R.id.want_price)).setText(s);
            ImageView foto = convertView.findViewById(R.id.want_foto);
            // The placeholder resets the image before LoadFoto is given this row's photo, so a
            // recycled row starts from the default picture.
            foto.setImageResource(R.drawable.type_google);
            GoogleSignInActivity.LoadFoto(d.messageFoto, foto);
            return convertView;
        }
    }
}
