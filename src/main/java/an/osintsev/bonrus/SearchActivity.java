/*
 * Shows the coins matched by an SQL tail taken from the launching intent, lets the user edit each
 * row's count, quality, comment, own price and variety, and can export the rows to an .xls file.
 * onCreate reads the preferences and the extra "an.osintsev.bonrus.sql_query", then create_base
 * runs fillcount and fillData off the UI thread; fillData loads one entry per result row into a
 * set of parallel ArrayLists that myAdapter binds by position. Row controls start editor
 * activities with the row position as the request code. onActivityResult writes each reply into
 * the matching list and starts an update task, which saves the value through a matching
 * Set...Monet method and redraws the list. Every database method opens its own helper into the
 * shared database and dbOpenHelper fields and releases them through CloseDB, and count changes are
 * also sent to a Parse Cloud function by SetFond.
 */
package an.osintsev.bonrus;

import android.app.Activity;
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
import android.os.Build;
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
import androidx.appcompat.app.AlertDialog;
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
 * Every list field below holds one entry per loaded row, in cursor order, so the same index names
 * the same coin in all of them. onActivityResult, the adapter, SetFond and the export all rely on
 * this alignment when they index the lists by row position.
 */
public class SearchActivity extends AppCompatActivity {

    /**
     * fillData reads the selected columns back by name, which is why general._id is aliased to
     * id_general. The inner joins drop any coin whose subgeneral or general row is missing.
     * sql_query is appended directly after the last join, so it must supply its own clause with a
     * leading space, such as " WHERE ..." or " ORDER BY ...".
     */
    final String Query="select monets._id" +
            ",monets.id_subgeneral" +
            ",monets.name" +
            ",monets.raritet" +
            ",monets.price" +
            ",monets.year" +
            ",monets.value" +
            ",monets.dvor" +
            ",monets.quality" +
            ",monets.coment" +
            ",monets.myprice" +
            ",monets.nominal" +
            ",monets.pic" +
            ",monets.myhttp" +
            ",general._id as id_general from monets " +
            "INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id " +
            "INNER JOIN general On subgeneral.id_general = general._id";
    /**
     * Uses the same joins and the same appended sql_query as Query, so the count in the title and
     * the rows in the list come from one filter.
     */
    final String nQuery="select count(*) from monets " +
            "INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id " +
            "INNER JOIN general On subgeneral.id_general = general._id";
    private ListView gridview;

    /**
     * Shared by every database method: each one assigns a fresh helper and database here, and
     * CloseDB closes and clears both, so neither may be kept across calls.
     */
    private SQLiteDatabase database;
    private ExternalDbOpenHelper dbOpenHelper;
    private SharedPreferences mSettings;
    SharedPreferences sp;

    /**
     * SQL tail from the launching intent, concatenated after both Query and nQuery. A null extra
     * becomes the text "null" under Java string concatenation, and the resulting SQL error ends in
     * the catch toast of fillcount and fillData.
     */
    String sql_query;

    int CollectionCount;

    private ArrayList<String> s_pic_revers;// ссылка на картинку реверса чеканки
    private ArrayList<Integer> idlist;// код монеты
    private ArrayList<Integer> id_generallist;// код общего списка
    private ArrayList<Integer> id_subgenerallist;// код подсписка
    private ArrayList<String> namelist;// название монеты
    /**
     * Owned count per row, read from monets.value. A value of 0 hides the quality icon, and
     * updatemonet_base resets quality to 0 when a count drops to 0.
     */
    private ArrayList<Integer> nnmonet;// количество монет
    /**
     * Price kind per row: 1 shows the computed price, 2 shows fixed text and hides the pen, and
     * any other value shows the computed price, or the nominal text when the catalogue price is
     * exactly "0".
     */
    private ArrayList<Integer> raritet;// тип цены
    private ArrayList<String> year;//год выпуска
    private ArrayList<String> dvor;//особенность
    private ArrayList<String> price; // цена монеты
    private ArrayList<Integer> nquality; //степень сохранности
    private ArrayList<String> s_comment; //коментарий
    private ArrayList<Integer> nominal_list;//номинал
    private ArrayList<String> s_myprice; //своя цена
    /**
     * Parsed from the myhttp column, with 0 for empty or non-numeric text. SetRaznovidMonet writes
     * it back into the same column.
     */
    private ArrayList<Integer> raznovid_list; //выбранный разновид

    private myAdapter mAdapter;

    int ncount;

    /**
     * Read from APP_PREFERENCES_BASE_PATH. Only 0 selects the two-argument ExternalDbOpenHelper
     * constructor; any other value, including this default of -1, selects the three-argument one.
     */
    private int path = -1;
    boolean showdollar = true;
    boolean showprice = true;
    /**
     * mega_mozg is exactly the stored APP_PREFERENCES_TYPEMOZG flag, while mozg starts from it and
     * can also be set true by the day check in onCreate and onActivityResult. Ads and the
     * varieties of sections 17 and 18 test mega_mozg; other varieties test mozg.
     */
    boolean mozg=false;
    boolean mega_mozg=false;
    boolean b_quality=true;
    boolean b_comment=true;
    boolean b_pricerub=false;
    boolean b_priceedite=true;
    /**
     * Chooses item_monet when true and item_monet2 when false. onCreate ANDs the buy icon, price
     * and pen flags with it, so none of these three is shown with the second layout.
     */
    boolean b_typelist=true;
    String znak = "";
    /**
     * Rate kept as text and parsed with Float.parseFloat in GetPrice and GetPriceEdite when
     * b_pricerub is set. onCreate replaces this initial value with the stored one or with
     * R.string.kyrs.
     */
    String valuedollar="60";
    private FirebaseAuth mAuth;

    int TypeSortMoney;

    boolean b_showraznovid=true;

    /**
     * When false, SetFond returns at once and nothing is sent to Parse.
     */
    boolean b_commit=false;
    /**
     * getView and its variety listener use this as scratch space, so after binding it holds the
     * section of the last row touched rather than of any fixed row.
     */
    public int id_general;

    /**
     * Caches the child views of one inflated row, so getView looks them up once per new
     * convertView instead of on every bind.
     */
    static class ViewHolderMonet {
        TextView nmonet;//название монеты
        TextView pri;//цена
        TextView nmon;//количество монет
        TextView myear;//год
        TextView mdvor;//особенность
        ImageView image;//картинка
        ImageView imageByi;//кнопка покупки
        ImageView iquality;//качество монеты
        ImageView icomment;//комментарий
        ImageView ipen;//изображение с карандашом
        ImageView imageRaznovid;//разновиды
    }

    /**
     * Binds position i of the parallel lists to one row view. Its size comes from namelist, so all
     * lists must be filled before the adapter is attached, which create_base does in
     * onPostExecute.
     */
    public class myAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;

        public myAdapter(Context context) {
            mLayoutInflater=LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return namelist.size();
        }
        @Override
        public Object getItem(int position) {
            // Returns the position itself, not a row object; code that needs row data reads the
            // lists by that index.
            return position;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        public String getString(int position){
            return namelist.get(position).toString();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolderMonet holder;
            if(convertView==null){
                // b_typelist does not change during the activity's life, so a recycled convertView
                // always has the layout this branch would pick.
                if(b_typelist){
                    convertView=mLayoutInflater.inflate(R.layout.item_monet,null);
                }else {
                    convertView=mLayoutInflater.inflate(R.layout.item_monet2,null);
                }
                holder=new ViewHolderMonet();
                holder.ipen=(ImageView) convertView.findViewById(R.id.iconPensil);
                holder.image=(ImageView) convertView.findViewById(R.id.iconmonet);
                holder.imageByi=(ImageView) convertView.findViewById(R.id.iconbuy);
                holder.iquality=(ImageView) convertView.findViewById(R.id.iconQuality);
                holder.icomment=(ImageView) convertView.findViewById(R.id.comment);
                holder.imageRaznovid = (ImageView) convertView.findViewById(R.id.iconraznovid);

                holder.nmonet=(TextView) convertView.findViewById(R.id.namemonet);
                holder.nmon=(TextView) convertView.findViewById(R.id.nmonet);
                holder.myear=(TextView) convertView.findViewById(R.id.myear);
                holder.mdvor=(TextView) convertView.findViewById(R.id.namedvor);
                holder.pri=(TextView) convertView.findViewById(R.id.price);

                convertView.setTag(holder);
            }else{
                holder=(ViewHolderMonet) convertView.getTag();
            }

            if(b_showraznovid){
                //проверим, есть ли разновиды
                if(MyCode.idraznovid.indexOf(idlist.get(position))!=-1){
                    holder.imageRaznovid.setVisibility(View.VISIBLE);
                }else{
                    holder.imageRaznovid.setVisibility(View.GONE);
                }
                // The plain image is set first on every bind, because a recycled view may still
                // carry a lock image from a row of section 17 or 18.
                holder.imageRaznovid.setImageResource(R.drawable.raznovid);

                //если это не мегомозг, то разновиды недоступны
                if(!mega_mozg){
                    id_general = id_generallist.get(position);
                    // For sections 17 and 18 the lock image replaces the plain one when mega_mozg
                    // is false; mozg alone does not remove it. The small lock goes with the second
                    // layout.
                    if(id_general==17|id_general==18){
                        if(b_typelist){
                            holder.imageRaznovid.setImageResource(R.drawable.raznovid_zamok);
                        }else{
                            holder.imageRaznovid.setImageResource(R.drawable.raznovid_mini_zamok);
                        }
                    }
                }

            }else {
                holder.imageRaznovid.setVisibility(View.GONE);
            }

            holder.imageRaznovid.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    //разновиды разделов 17 и 18 доступны только в полной версии
                    id_general = id_generallist.get(position);
                    // Sections 17 and 18 are checked before mozg, so they need mega_mozg. A day
                    // grant that sets only mozg still shows this dialog for them.
                    if(id_general==17|id_general==18){
                        if(!mega_mozg){
                            new AlertDialog.Builder(SearchActivity.this,R.style.MyAlertDialog)
                                    .setTitle(getResources().getString(R.string.modification31))
                                    .setMessage(getResources().getString(R.string.msg_onlyfullver))
                                    .setNegativeButton(getResources().getString(R.string.cancel), null)
                                    .setPositiveButton(getResources().getString(R.string.byionlyfull), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            GotoFullversionBuy();
                                        }
                                    }).create().show();
                            // Returning here keeps the variety screen from opening behind the
                            // dialog.
                            return;
                        }
                    }

                    if(mozg){
                        //просмотр изображения разновидов чеканки
                        String s_dvor = "";
                        // dvor may be null in the database; the info text then ends with a space
                        // after the year.
                        if(dvor.get(position)!=null){
                            s_dvor = dvor.get(position).toString();
                        }

                        Intent i = new Intent(SearchActivity.this, RaznovidActivity.class);
                        i.putExtra("an.osintsev.bonrus.id_monet", idlist.get(position));
                        i.putExtra("an.osintsev.bonrus.info_year", year.get(position).toString() + " " + s_dvor);
                        i.putExtra("an.osintsev.bonrus.info_name", namelist.get(position).toString());
                        i.putExtra("an.osintsev.bonrus.raznovid", 0);
                        // This uses the same key as the line above, so the later value, the row's
                        // stored variety, is the one the screen receives. The reply comes back
                        // with resultCode RAZNOVID_REQUEST_CODE.
                        i.putExtra("an.osintsev.bonrus.raznovid", raznovid_list.get(position));

                        // The row position is passed as the request code, and onActivityResult
                        // uses it directly as a list index. Row positions must therefore stay
                        // apart from FullVersion_REQUEST_CODE and SaveFile_REQUEST_CODE, or a reply would be taken
                        // for the wrong request.
                        startActivityForResult(i, position);

                    }else{
                        // Without mozg the dialog offers both routes: the neutral button opens
                        // FullVersion and the positive one opens AdsShow. Both return under
                        // FullVersion_REQUEST_CODE.
                        new AlertDialog.Builder(SearchActivity.this,R.style.MyAlertDialog)
                                .setTitle(getResources().getString(R.string.raznovid))
                                .setMessage(getResources().getString(R.string.msg_fullver))
                                .setNegativeButton(android.R.string.cancel, null)
                                .setNeutralButton(getResources().getString(R.string.byionlyfull), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        GotoFullversionBuy();
                                    }
                                })
                                .setPositiveButton(getResources().getString(R.string.byidayfull), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        GotoFullversionOnDay();
                                    }
                                }).create().show();
                    }
                }
            });

            //у раритетов и при выключенном редактировании цены карандаш не показываем
            if(raritet.get(position)==2|!b_priceedite){
                holder.ipen.setVisibility(View.GONE);
            }else {
                holder.ipen.setVisibility(View.VISIBLE);
            }

            holder.ipen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // GetPriceEdite gives the editor's starting text: the own price if set,
                    // otherwise the catalogue price, rounded to a whole number when b_pricerub is
                    // set. The editor replies with resultCode 15, and onActivityResult stores the
                    // text in s_myprice at this position.
                    String s_edite = GetPriceEdite(price.get(position).toString(),nquality.get(position),s_myprice.get(position).toString());

                    Intent i = new Intent(SearchActivity.this, EditePrice.class);
                    i.putExtra("an.osintsev.bonrus.edite",s_edite);
                    i.putExtra("an.osintsev.bonrus.name_monet",namelist.get(position).toString() + " " + year.get(position).toString() + "г.");
                    startActivityForResult(i, position);
                }
            });

            // INVISIBLE rather than GONE keeps the icon's space, so the rest of the row stays in
            // place whichever way the preference is set.
            if(showdollar){
                holder.imageByi.setVisibility(View.VISIBLE);
            }else{
                holder.imageByi.setVisibility(View.INVISIBLE);
            }

            // A comment counts as present only when it is non-null and non-empty; both other cases
            // show the blank notepad image.
            if(s_comment.get(position)!=null){
                if(!s_comment.get(position).toString().equals("")){
                    holder.icomment.setImageResource(R.drawable.notepad);
                }else{
                    holder.icomment.setImageResource(R.drawable.notepad_wb);
                }
            }else{
                holder.icomment.setImageResource(R.drawable.notepad_wb);
            }

            if(b_comment){
                holder.icomment.setVisibility(View.VISIBLE);
                // The comment editor receives the current text, or "" when it is null. It answers
                // with resultCode 13, which onActivityResult stores into s_comment at this
                // position before saving.
                holder.icomment.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        String s_comments="";
                        if(s_comment.get(position)!=null){
                            s_comments = s_comment.get(position).toString();
                        }

                        Intent i = new Intent(SearchActivity.this, AddCommentActivity.class);
                        i.putExtra("an.osintsev.bonrus.comment",s_comments);
                        i.putExtra("an.osintsev.bonrus.name_monet",namelist.get(position).toString() + " " + year.get(position).toString() + "г.");
                        startActivityForResult(i, position);
                    }
                });
            }else{
                holder.icomment.setVisibility(View.INVISIBLE);
            }

            // Maps stored quality 0 to 7 to an icon; any other value falls back to the icon for 0.
            // Quality 7 is also the value for which GetPrice gives no number.
            switch (nquality.get(position)){
                case(0):
                    holder.iquality.setImageResource(R.drawable.q_zero);
                    break;
                case(1):
                    holder.iquality.setImageResource(R.drawable.q_g);
                    break;
                case(2):
                    holder.iquality.setImageResource(R.drawable.q_vg);
                    break;
                case(3):
                    holder.iquality.setImageResource(R.drawable.q_f);
                    break;
                case(4):
                    holder.iquality.setImageResource(R.drawable.q_vf);
                    break;
                case(5):
                    holder.iquality.setImageResource(R.drawable.q_xf);
                    break;
                case(6):
                    holder.iquality.setImageResource(R.drawable.q_unc);
                    break;
                case(7):
                    holder.iquality.setImageResource(R.drawable.q_copy);
                    break;
                default:
                    holder.iquality.setImageResource(R.drawable.q_zero);
                    break;
            }

            // Quality can only be set for owned rows: with a count of 0 the icon is hidden. This
            // matches updatemonet_base, which resets quality to 0 when the count reaches 0.
            if(b_quality&nnmonet.get(position)>0){
                holder.iquality.setVisibility(View.VISIBLE);
                holder.iquality.setOnClickListener(new View.OnClickListener(){


                    @Override
                    public void onClick(View v) {
                        // The quality editor replies with resultCode 10 and the quality extra; a
                        // missing extra reads as -1 and changes nothing.
                        Intent i = new Intent(SearchActivity.this, AddQualityActivity.class);
                        i.putExtra("an.osintsev.bonrus.quality",nquality.get(position));
                        i.putExtra("an.osintsev.bonrus.name_monet",namelist.get(position).toString() + " " + year.get(position).toString() + "г.");
                        startActivityForResult(i, position);
                    }
                });
            }else{
                holder.iquality.setVisibility(View.INVISIBLE);
            }

            holder.image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // From Jelly Bean on, the detail screen also gets the section id; the older
                    // screen gets only the coin id.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        Intent intent = new Intent(SearchActivity.this, FullMonetActivity.class);
                        intent.putExtra("an.osintsev.bonrus.id_monet",idlist.get(position) );
                        intent.putExtra("an.osintsev.bonrus.id_general",id_generallist.get(position) );
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(SearchActivity.this, OldFullMonetActivity.class);
                        intent.putExtra("an.osintsev.bonrus.id_monet",idlist.get(position) );
                        startActivity(intent);
                    }

                }
            });


            holder.nmon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //если 0 то устанавливаем 1
                    if(nnmonet.get(position)==0){
                        // The list is changed before the task starts because updatemonet_base
                        // reads the count back from nnmonet by position. A tap on 0 therefore
                        // stores 1 without opening the editor.
                        nnmonet.set(position,1);
                        //обновляем количество монет в базе.
                        new updatemonet_base().execute(position);
                    }else{
                        //иначе открываем окно выбора количества
                        Intent i = new Intent(SearchActivity.this, AddMonetActivity.class);
                        // Counts above 0 open the count editor, which replies with RESULT_OK and
                        // is handled in the first branch of onActivityResult.
                        i.putExtra("an.osintsev.bonrus.kol_monet",nnmonet.get(position));
                        i.putExtra("an.osintsev.bonrus.name_monet",namelist.get(position).toString() + " " + year.get(position).toString() + "г.");
                        startActivityForResult(i, position);
                    }
                }
            });

            // The picture is decoded from assets on every bind, with no cache. A missing asset
            // gives null, which leaves the view empty, and shows a toast.
            holder.image.setImageDrawable(GetImageDrawable(position));
            holder.nmonet.setText(namelist.get(position).toString());
            holder.myear.setText(year.get(position).toString());
            if(dvor.get(position)!=null){
                holder.mdvor.setText(dvor.get(position).toString());
            }else {
                holder.mdvor.setText("");
            }
            holder.nmon.setText(nnmonet.get(position).toString());

            // The three tests together cover every integer, so each bind sets one of three
            // backgrounds: more than one, fewer than one, or exactly one.
            if(nnmonet.get(position)>1){
                holder.nmon.setBackgroundResource(R.drawable.buttonedit1);
            }
            if(nnmonet.get(position)<1){
                holder.nmon.setBackgroundResource(R.drawable.buttonedit2);
            }
            if(nnmonet.get(position)==1){
                holder.nmon.setBackgroundResource(R.drawable.buttonedit0);
            }

            final ViewHolderMonet finalholder = holder;
            holder.imageByi.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(Intent.ACTION_VIEW);
                    // The link joins R.string.buyhttp, the coin name, the year and the dvor text
                    // now shown in this row's holder, followed by a fixed partner parameter.
                    intent.setData(Uri.parse(
                            getResources().getString(R.string.buyhttp)+
                                    namelist.get(position).toString()
                                    + " " + year.get(position).toString()
                                    + " "+ finalholder.mdvor.getText().toString()
                                    +"&partner=PARTNER_ID"
                            ));
                    startActivity(intent);
                }
            });

           // Chooses the frame and the price text by raritet. For 2, quality 7 shows the copy text
           // in black and any other quality shows the rare text in the raritet2 color. The default
           // case shows the nominal text only when the catalogue price string is exactly "0".
           switch (raritet.get(position)){
                case (1):
                    holder.image.setBackgroundResource(R.drawable.image2);
                    holder.pri.setText("цена: " +GetPrice(price.get(position).toString(),nquality.get(position),s_myprice.get(position).toString()));
                    holder.pri.setTextColor(getResources().getColor(R.color.Black));
                    break;
                case (2):
                    if(nquality.get(position)==7){
                        holder.image.setBackgroundResource(R.drawable.image3);
                        holder.pri.setText("цена: копия");
                        holder.pri.setTextColor(getResources().getColor(R.color.Black));
                    }else {
                        holder.image.setBackgroundResource(R.drawable.image3);
                        holder.pri.setText("цена: раритет");
                        holder.pri.setTextColor(getResources().getColor(R.color.raritet2));
                    }
                    break;
                default:
                    holder.image.setBackgroundResource(R.drawable.image1);
                    if(!price.get(position).equals("0")){
                        holder.pri.setText("цена: " +GetPrice(price.get(position).toString(),nquality.get(position),s_myprice.get(position).toString()));
                    }else{
                        holder.pri.setText("цена: номинал");
                    }
                    holder.pri.setTextColor(getResources().getColor(R.color.Black));
                    break;
            }
            // The price text is filled in first and its visibility applied afterwards, so with
            // showprice false the row still holds the text but does not show it.
            if(showprice){
                holder.pri.setVisibility(View.VISIBLE);
            }else{
                holder.pri.setVisibility(View.INVISIBLE);
            }

            return  convertView;
        }

    }

    /**
     * Builds the displayed price. An empty catalogue price gives null, and a non-empty own price
     * is returned unchanged. Quality 7 gives the literal "копия". Otherwise the price is
     * multiplied by valuedollar when b_pricerub is set and rounded half up to a whole number, so
     * "1.5" at "60" becomes 90.0 and then "90"; without b_pricerub the float text gets a dollar
     * sign, giving "1.5$".
     */
    private String GetPrice(String s_price, int TypeQuality,String s_myprice){
        String sout=null;

        if(s_price.equals("")){
            return sout;
        }

        if(!s_myprice.equals("")){
           return  s_myprice.toString();
        }else{

            // f_value stays 1 unless b_pricerub is set, so the plain path only reformats the price
            // as float text; "2" becomes "2.0" and then "2.0$".
            float f_value = 1;
            if(b_pricerub) f_value = Float.parseFloat(valuedollar);
            //7 - копия, цены у нее нет
            if(TypeQuality!=7){
                sout = Float.toString(Float.parseFloat(s_price)*f_value);
            }else{
                sout = "копия";
            }

            if(b_pricerub&TypeQuality!=7){
                sout = ""+ new BigDecimal(Float.parseFloat(sout)).setScale(0, BigDecimal.ROUND_HALF_UP);
            }

            if(!b_pricerub&TypeQuality!=7){
                sout = sout+"$";
            }

            return sout;
        }
    }

    /**
     * Follows the same rules as GetPrice but gives the price editor a bare number: quality 7
     * yields "0" and no dollar sign is added. An empty catalogue price still gives null, and an
     * own price is still returned as is.
     */
    private String GetPriceEdite(String s_price, int TypeQuality, String s_myprice){
        String sout=null;

        if(s_price.equals("")){
            return sout;
        }

        if(!s_myprice.equals("")){
            return  s_myprice.toString();
        }else{
            float f_value = 1;
            if(b_pricerub) f_value = Float.parseFloat(valuedollar);
            //7 - копия, цена 0
            if(TypeQuality!=7){
                sout = Float.toString(Float.parseFloat(s_price)*f_value);
            }else{
                sout = "0";
            }

            if(b_pricerub&TypeQuality!=7){
                sout = ""+ new BigDecimal(Float.parseFloat(sout)).setScale(0, BigDecimal.ROUND_HALF_UP);
            }

            return sout;
        }
    }

    /**
     * Runs on the create_base worker thread, which is why errors reach the user through
     * runOnUiThread. It replaces every list with a new one, then appends one value per cursor row
     * to each list in the same order. CloseDB in finally releases the database whether or not the
     * read succeeded.
     */
    private void fillData() {
        try{
            if(path==0){
                dbOpenHelper=new ExternalDbOpenHelper(SearchActivity.this, getResources().getString(R.string.DB_NAME));
            }else{
                dbOpenHelper=new ExternalDbOpenHelper(SearchActivity.this, getResources().getString(R.string.DB_NAME), 0);
            }

            database=dbOpenHelper.openDataBase();
            namelist = new ArrayList<String>();
            dvor = new ArrayList<String>();
            year = new ArrayList<String>();
            price = new ArrayList<String>();
            idlist = new ArrayList<Integer>();
            id_subgenerallist = new ArrayList<Integer>();
            id_generallist = new ArrayList<Integer>();
            raritet = new ArrayList<Integer>();
            nominal_list = new ArrayList<Integer>();
            nnmonet = new ArrayList<Integer>();
            nquality = new ArrayList<Integer>();
            s_comment = new ArrayList<String>();
            s_myprice = new ArrayList<String>();
            s_pic_revers = new ArrayList<String>();
            raznovid_list = new ArrayList<Integer>();

            String query = Query;
            query = query + sql_query;

            Cursor c=null;
            c=database.rawQuery(query, null);

            while(c.moveToNext()){
                int _id  = c.getInt(c.getColumnIndex("_id"));
                int n  = c.getInt(c.getColumnIndex("value"));

                nnmonet.add(n);
                idlist.add(_id);
                id_subgenerallist.add(c.getInt(c.getColumnIndex("id_subgeneral")));
                id_generallist.add(c.getInt(c.getColumnIndex("id_general")));
                raritet.add(c.getInt(c.getColumnIndex("raritet")));
                namelist.add(c.getString(c.getColumnIndex("name")));
                dvor.add(c.getString(c.getColumnIndex("dvor")));
                price.add(c.getString(c.getColumnIndex("price")));
                year.add(c.getString(c.getColumnIndex("year")));
                nquality.add(c.getInt(c.getColumnIndex("quality")));
                s_comment.add(c.getString(c.getColumnIndex("coment")));
                s_myprice.add(c.getString(c.getColumnIndex("myprice")));
                nominal_list.add(c.getInt(c.getColumnIndex("nominal")));
                s_pic_revers.add(c.getString(c.getColumnIndex("pic")));
                // myhttp holds the variety number as text. Null, empty and non-numeric values all
                // become 0, so "3" gives 3 and "x" gives 0.
                String s_raz = c.getString(c.getColumnIndex("myhttp"));

                if (s_raz == null) {
                    s_raz = "";
                }

                Integer numraznovid = 0;
                if (!s_raz.equals("")) {
                    try {
                        numraznovid = Integer.parseInt(s_raz);
                    } catch (Throwable e) {
                        numraznovid = 0;
                    }
                }

                if(numraznovid==null){
                    numraznovid=0;
                }

                raznovid_list.add(numraznovid);
            }

            c.close();

        }catch(final Throwable t){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SearchActivity.this,
                            "Ошибка при работе с базой: "+ t.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }
        finally{
            CloseDB();
        }
    }

    /**
     * Opens the asset named by the row's pic value plus ".gif" and decodes it. It is called from
     * getView on the UI thread, so the toast is shown directly. On any failure the result is null.
     */
    private Drawable GetImageDrawable(int position){
        InputStream inputStream = null;
        Drawable d = null;
        try {
            inputStream = getAssets().open(s_pic_revers.get(position)+".gif");
            d = Drawable.createFromStream(inputStream, null);
            inputStream.close();
        } catch (Throwable ex) {
            Toast.makeText(SearchActivity.this, "Ошибка при загрузке изображения: "+ex.toString(), Toast.LENGTH_LONG).show();
        }

        return d;
    }

    /**
     * Runs the count query on the worker thread before fillData. The loop keeps the first column
     * of the last row, so a one-row count result gives that count. An empty result gives 0, and so
     * does any failure, after a toast.
     */
    private int fillcount() {
        int res=0;
        try{
            if(path==0){
                dbOpenHelper=new ExternalDbOpenHelper(SearchActivity.this, getResources().getString(R.string.DB_NAME));
            }else{
                dbOpenHelper=new ExternalDbOpenHelper(SearchActivity.this, getResources().getString(R.string.DB_NAME), 0);
            }
            database=dbOpenHelper.openDataBase();

            String query = nQuery;
            query = query + sql_query;

            Cursor c=null;
            c=database.rawQuery(query, null);

            while(c.moveToNext()){
                res = c.getInt(0);
            }
            c.close();
        }catch(final Throwable t){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SearchActivity.this,
                            "Ошибка при работе с базой: "+ t.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }
        finally{
            CloseDB();
        }

        return res;
    }

    /**
     * Writes the value column of one coin. Both numbers are joined into the SQL text as decimal
     * integers. endTransaction commits only if setTransactionSuccessful was reached, so an
     * SQLException rolls the update back and is reported by a toast on the UI thread.
     */
    private void SetCountMonet(int _id, int nCount){
        try{
            if(path==0){
                dbOpenHelper=new ExternalDbOpenHelper(SearchActivity.this, getResources().getString(R.string.DB_NAME));
            }else{
                dbOpenHelper=new ExternalDbOpenHelper(SearchActivity.this, getResources().getString(R.string.DB_NAME), 0);
            }

            database=dbOpenHelper.openDataBase();
            String sql = "update monets set value="+Integer.toString(nCount)+" WHERE _id="+Integer.toString(_id);

            try {
                database.beginTransaction();
                database.execSQL(sql);
                database.setTransactionSuccessful();
            }
            catch (SQLException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SearchActivity.this,
                                e.toString(), Toast.LENGTH_LONG).show();
                    }
                });

            }
            finally {
                database.endTransaction();
            }
        }catch(final Throwable t){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SearchActivity.this,
                            "Ошибка при работе с базой: "+ t.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }
        finally{
            CloseDB();
        }
    }

    /**
     * Follows the same open, transaction and close steps as SetCountMonet, writing the quality
     * column. updatemonet_base calls it with 0 when a count reaches 0.
     */
    private void SetQualityMonet(int _id, int quality){
        try{
            if(path==0){
                dbOpenHelper=new ExternalDbOpenHelper(SearchActivity.this, getResources().getString(R.string.DB_NAME));
            }else{
                dbOpenHelper=new ExternalDbOpenHelper(SearchActivity.this, getResources().getString(R.string.DB_NAME), 0);
            }

            database=dbOpenHelper.openDataBase();
            String sql = "update monets set quality="+Integer.toString(quality)+" WHERE _id="+Integer.toString(_id);

            try {
                database.beginTransaction();
                database.execSQL(sql);
                database.setTransactionSuccessful();
            }
            catch (SQLException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SearchActivity.this,
                                e.toString(), Toast.LENGTH_LONG).show();
                    }
                });

            }
            finally {
                database.endTransaction();
            }
        }catch(final Throwable t){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SearchActivity.this,
                            "Ошибка при работе с базой: "+ t.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }
        finally{
            CloseDB();
        }
    }

    /**
     * The comment is bound through the ? placeholder, so quotes and other SQL characters in the
     * user's text are stored as typed; only the integer id is joined into the statement.
     */
    private void SetCommentMonet(int _id, String s_comment){
        try{
            if(path==0){
                dbOpenHelper=new ExternalDbOpenHelper(SearchActivity.this, getResources().getString(R.string.DB_NAME));
            }else{
                dbOpenHelper=new ExternalDbOpenHelper(SearchActivity.this, getResources().getString(R.string.DB_NAME), 0);
            }

            database=dbOpenHelper.openDataBase();
            String sql = "update monets set coment=? WHERE _id="+Integer.toString(_id);

            try {
                database.beginTransaction();
                database.execSQL(sql, new Object[]{s_comment});
                database.setTransactionSuccessful();
            }
            catch (SQLException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SearchActivity.this,
                                e.toString(), Toast.LENGTH_LONG).show();
                    }
                });

            }
            finally {
                database.endTransaction();
            }
        }catch(final Throwable t){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SearchActivity.this,
                            "Ошибка при работе с базой: "+ t.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }
        finally{
            CloseDB();
        }
    }

    /**
     * Own price text is bound the same way as the comment. An empty string is what GetPrice and
     * GetPriceEdite read as no own price.
     */
    private void SetMypriceMonet(int _id, String myprice){
        try{
            if(path==0){
                dbOpenHelper=new ExternalDbOpenHelper(SearchActivity.this, getResources().getString(R.string.DB_NAME));
            }else{
                dbOpenHelper=new ExternalDbOpenHelper(SearchActivity.this, getResources().getString(R.string.DB_NAME), 0);
            }

            database=dbOpenHelper.openDataBase();
            String sql = "update monets set myprice=? WHERE _id="+Integer.toString(_id);

            try {
                database.beginTransaction();
                database.execSQL(sql, new Object[]{myprice});
                database.setTransactionSuccessful();
            }
            catch (SQLException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SearchActivity.this,
                                e.toString(), Toast.LENGTH_LONG).show();
                    }
                });

            }
            finally {
                database.endTransaction();
            }
        }catch(final Throwable t){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SearchActivity.this,
                            "Ошибка при работе с базой: "+ t.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }
        finally{
            CloseDB();
        }
    }

    /**
     * Stores the variety number into myhttp, the column fillData parses back into raznovid_list.
     * Its outer error toast starts with R.string.msg_Show, where the other methods use a fixed
     * text.
     */
    private void SetRaznovidMonet(int _id, int raznovid){
        try{
            if(path==0){
                dbOpenHelper=new ExternalDbOpenHelper(SearchActivity.this, getResources().getString(R.string.DB_NAME));
            }else{
                dbOpenHelper=new ExternalDbOpenHelper(SearchActivity.this, getResources().getString(R.string.DB_NAME), 0);
            }

            database=dbOpenHelper.openDataBase();
            String sql = "update monets set myhttp="+Integer.toString(raznovid)+" WHERE _id="+Integer.toString(_id);

            try {
                database.beginTransaction();
                database.execSQL(sql);
                database.setTransactionSuccessful();
            }
            catch (SQLException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SearchActivity.this,
                                e.toString(), Toast.LENGTH_LONG).show();
                    }
                });

            }
            finally {
                database.endTransaction();
            }
        }catch(final Throwable t){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SearchActivity.this,
                            getString(R.string.msg_Show) + t.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }
        finally{
            CloseDB();
        }
    }

    /**
     * Order matters here. The layout must be set before the banner views are looked up, and every
     * flag as well as sql_query must be read before create_base starts, because its worker and the
     * adapter read them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar mActionBar=getSupportActionBar();
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.monet);

        mSettings = getSharedPreferences(getResources().getString(R.string.APP_PREFERENCES),Context.MODE_PRIVATE);
        mozg=mSettings.getBoolean(getResources().getString(R.string.APP_PREFERENCES_TYPEMOZG),false);

        // Taken before the day check below, so mega_mozg reflects only the stored flag.
        mega_mozg=mozg;

        path=mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH),-1);

        sp = PreferenceManager.getDefaultSharedPreferences(this);
        b_commit=sp.getBoolean(getString(R.string.APP_PREFERENCES_COMMIT_CHANGE),false);

        // The collection count is stored as a string in the default preferences. After the
        // increment, a stored "0" gives 1, and this value goes into every SetFond call.
        CollectionCount = Integer.parseInt(sp.getString(getString(R.string.APP_PREFERENCES_COUNT_COLLECTION),"0"));
        CollectionCount=CollectionCount+1;
        b_typelist=sp.getBoolean(getString(R.string.APP_PREFERENCES_TYPELIST),true);

        b_showraznovid=sp.getBoolean(getString(R.string.APP_PREFERENCES_RAZNOVID),true);

        // Ads load only when mega_mozg is false, even if mozg is later set by the day check. The
        // Yandex banner is requested first; if it fails to load, it is hidden and the AdMob view
        // is shown and loaded instead. Throwables from either are caught and dropped, so a failed
        // ad does not stop the screen from opening.
        if(!mega_mozg){
            try {
                final BannerAdView mAdViewyandex = (BannerAdView) findViewById(R.id.banner_view);
                mAdViewyandex.setAdUnitId(getString(R.string.adYandex));
                mAdViewyandex.setAdSize(AdSize.BANNER_320x50);
                // Создание объекта таргетирования рекламы.
                final AdRequest request = new AdRequest.Builder().build();
                // Начало загрузки баннера.
                mAdViewyandex.loadAd(request);

                mAdViewyandex.setBannerAdEventListener(new BannerAdEventListener() {
                    @Override
                    public void onAdLoaded() {
                        // Баннер загружен, можно его показать
                        mAdViewyandex.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdFailedToLoad(AdRequestError error) {
                        // Ошибка загрузки баннера
                        mAdViewyandex.setVisibility(View.GONE);
                        try {
                            //Загрузка AdMob баннера
                            AdView mAdView = (AdView)findViewById(R.id.adView);
                            mAdView.setVisibility(View.VISIBLE);
                            com.google.android.gms.ads.AdRequest adRequest1 = new com.google.android.gms.ads.AdRequest.Builder().build();
                            mAdView.loadAd(adRequest1);


                        }catch (Throwable e){

                        }
                    }

                    @Override
                    public void onAdClicked() {
                        // Был клик по рекламе
                    }

                    @Override
                    public void onLeftApplication() {
                        // Баннер откроет внешнее приложение для обработки клика
                    }

                    @Override
                    public void onReturnedToApplication() {
                        // Внешнее приложение закрыто и возвращено обратно в приложение
                    }

                    @Override
                    public void onImpression(ImpressionData impressiondata) {
                        // Пользователь видел рекламу
                    }

                });
            }catch (Throwable e){

            }
        }

        // mozg is granted for the current day when the stored day equals the day of the month and
        // the stored APP_PREFERENCES_ADSMONTH value equals the current week of the year. Both
        // stored values default to 0 and the day of the month is never 0, so nothing is granted
        // until a day has been saved.
        if(!mozg){
            int saveday=mSettings.getInt(getString(R.string.APP_PREFERENCES_ADSDAY),0);
            int savemonth=mSettings.getInt(getString(R.string.APP_PREFERENCES_ADSMONTH),0);

            Calendar c = Calendar.getInstance();
            Integer month = c.get(Calendar.WEEK_OF_YEAR);
            Integer day = c.get(Calendar.DAY_OF_MONTH);

            if(month==savemonth&day==saveday){
                mozg=true;
            }
        }

        Intent i = getIntent();
        sql_query = i.getStringExtra("an.osintsev.bonrus.sql_query");

        // The buy icon, price and pen depend on b_typelist as well as on their own preferences;
        // the quality and comment icons depend only on theirs.
        showdollar = sp.getBoolean(getString(R.string.APP_PREFERENCES_SHOWDOLLAR), true);
        showdollar = showdollar&b_typelist;
        showprice = sp.getBoolean(getString(R.string.APP_PREFERENCES_PRICE), true);
        showprice = showprice&b_typelist;
        b_quality = sp.getBoolean(getString(R.string.APP_PREFERENCES_QUALITY), true);
        b_comment = sp.getBoolean(getString(R.string.APP_PREFERENCES_COMMENT), true);
        b_quality = sp.getBoolean(getString(R.string.APP_PREFERENCES_QUALITY), true);
        b_pricerub = sp.getBoolean(getString(R.string.APP_PREFERENCES_PRICERUB), false);
        // Defaults to false here, so without a stored preference the pen stays hidden, although
        // the field starts as true.
        b_priceedite = sp.getBoolean(getString(R.string.APP_PREFERENCES_PRICEEDITE), false);
        b_priceedite = b_priceedite&b_typelist;
        // The rate is read from the app's own preferences file, not from the default preferences
        // used for the other flags.
        valuedollar = mSettings.getString(getString(R.string.APP_PREFERENCES_APP_PREFERENCES_PRICERUBVALUE), getString(R.string.kyrs));

        if(!b_pricerub){
            znak="$";
        }else{
            znak="";
        }

        // Loading starts last, after every flag used by the worker and by the adapter has been
        // set.
        new create_base().execute();
    }

    /**
     * Loads the count and the rows off the UI thread under a progress dialog, then attaches the
     * adapter on the UI thread. The adapter is created only in onPostExecute, so the list never
     * binds half-filled lists.
     */
    private class create_base extends AsyncTask<Void, Void, Void>  {

        ProgressDialog WaitingDialog;
        //выполняется перед doInBackground
        @Override
        protected void onPreExecute() {
            if (WaitingDialog == null){
                WaitingDialog = ProgressDialog.show(SearchActivity.this,
                        getResources().getString(R.string.searchhead),
                        getResources().getString(R.string.createbody),
                        true);
            }
        }

        // Фоновая операция
        @Override
        protected Void doInBackground(Void... params) {
            // The count comes first, then the rows; each call opens and closes the database on its
            // own.
            ncount=fillcount();
            fillData();
            return null;
        }

        //выполняется после doInBackground
        @Override
        protected void onPostExecute(Void result) {
            gridview=(ListView) findViewById(R.id.gvMonet);
            mAdapter = new myAdapter(SearchActivity.this);
            gridview.setAdapter(mAdapter);

            // The title is R.string.resfind followed by the count from nQuery, so 42 matches
            // append "42".
            setTitle(getResources().getString(R.string.resfind)+Integer.toString(ncount));

            if(WaitingDialog!=null){
                if(WaitingDialog.isShowing()){
                    WaitingDialog.dismiss();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //накачиваем меню
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.csv_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Asks the system for a destination document. The suggested name is day_month_year.xls
            // without zero padding; Calendar.MONTH is zero-based, hence the +1.
            case R.id.menucsv:
                //экспорт списка в файл Excel
                Intent intent_save = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                intent_save.addCategory(Intent.CATEGORY_OPENABLE);
                intent_save.setType("application/x-excel");

                Calendar c = Calendar.getInstance();
                String month_s = Integer.toString(c.get(Calendar.MONTH)+1);
                String file_name = c.get(Calendar.DAY_OF_MONTH)+"_"+ month_s + "_" + c.get(Calendar.YEAR)+".xls";
                intent_save.putExtra(Intent.EXTRA_TITLE, file_name);
                // The reply comes back to onActivityResult under SaveFile_REQUEST_CODE.
                startActivityForResult(intent_save, MyCode.SaveFile_REQUEST_CODE);

                return true;
            // The action bar's up button behaves like the back button.
            case android.R.id.home:
                this.onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves the count at the given position, resets quality in both the database and the list when
     * the count is 0, and then calls SetFond, all on the worker thread. onPostExecute redraws the
     * list so the new count, its background and the quality icon appear.
     */
    private class updatemonet_base extends AsyncTask<Integer, Void, Void>  {

        // Фоновая операция
        @Override
        protected Void doInBackground(Integer... i) {
            SetCountMonet(idlist.get(i[0]), nnmonet.get(i[0]));

            //если монет не осталось, сбрасываем сохранность
            if(nnmonet.get(i[0])==0){
                SetQualityMonet(idlist.get(i[0]), 0);
                // Both the database and the list are reset, so the list matches the database
                // without a reload.
                nquality.set(i[0],0);
            }

            SetFond(i[0]);

            return null;
        }

        //выполняется после doInBackground
        @Override
        protected void onPostExecute(Void result) {
            if(mAdapter!=null){
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Sends one coin's current state as a map of named values to the Parse Cloud function named by
     * R.string.SetFond. It runs on the updatemonet_base worker and returns at once when no
     * Firebase user is signed in or b_commit is false. The call is asynchronous, and its result
     * and error are ignored.
     */
    private void SetFond(int i){

        //добавляем монету в фонд
        mAuth = FirebaseAuth.getInstance();

        if(mAuth.getCurrentUser()==null|!b_commit){//если не активировали прием данных от пользователей, то выходим отсюда
            return;
        }

        //перезаменяем значения для фонда
        String uid;
        String razdel = "";
        String myname = "";
        String myyear = "";
        String myDvor = "";
        Object myprice=(float)0;
        String  myReW_rev ="";//картинка
        int myid=0;
        String scomment="";

        if(s_comment.get(i)!=null){
            scomment = s_comment.get(i);
        }

        myname = namelist.get(i);
        myyear = year.get(i);
        if(dvor.get(i)!=null){
            myDvor = dvor.get(i).toString();
        }

        // The section name is taken from R.array.razdel by id_general only when that id is a valid
        // index; otherwise razdel stays empty.
        if(id_generallist.get(i)>=0&id_generallist.get(i)<getResources().getStringArray(R.array.razdel).length){
            razdel = getResources().getStringArray(R.array.razdel)[id_generallist.get(i)];
        }
        myReW_rev = s_pic_revers.get(i);

        // In the English build the catalogue price is sent as is. Otherwise it is multiplied by
        // the integer currency rate from resources. An empty price is no price, like "0".
        if(price.get(i).equals("")){
            myprice=(float)0;
        }else if(getResources().getString(R.string.countryname).equals("name_en")){
            myprice = Float.parseFloat(price.get(i));
        }else{
            // For a price "2" and a valuecurrnecy integer N, this sends 2·N as a Float.
            myprice = Float.parseFloat(price.get(i))*getResources().getInteger((R.integer.valuecurrnecy));
        }

        // A zero price is replaced according to raritet: 2 sends -2, and 0 sends the nominal,
        // divided by valuecurrnecy in the English build. Rows with raritet 1 or any other value
        // keep 0.
        if(raritet.get(i)!=null&(float)myprice==0){
            if(raritet.get(i)==2){
                myprice=(float)-2;
            }
            if(raritet.get(i)==0){
                if(getResources().getString(R.string.countryname).equals("name_en")){
                    myprice=(float)nominal_list.get(i)/getResources().getInteger(R.integer.valuecurrnecy);
                }else{
                    myprice=(float)nominal_list.get(i);
                }
            }
        }

        // The dvor text is appended whenever it is non-null, so an empty dvor still adds a
        // trailing space to the year.
        if(dvor.get(i)!=null){
            myyear = myyear + " "+myDvor;
        }

        // The coin id is shifted by MyCode.IDHelper.DELETEBON before it is sent.
        myid =  idlist.get(i)+MyCode.IDHelper.DELETEBON;

        uid = mAuth.getCurrentUser().getUid();
        int have=0;
        //меняю
        if(scomment.toLowerCase().contains("обмен")){
            have=1;
        }else{
            have=0;
        }

        int want=0;
        //ищу
        if(scomment.toLowerCase().contains("ищу")){
            want=1;
        }else{
            want=0;
        }

        HashMap<String, Object> task_map = new HashMap<String, Object>();

        task_map.put("idMonet",myid);
        task_map.put("NameMonet",myname);
        task_map.put("Pic",myReW_rev);
        task_map.put("Price",myprice);
        task_map.put("Razdel",razdel);
        task_map.put("YearMint",myyear);
        task_map.put("nnmonet",nnmonet.get(i));
        task_map.put("CollectionCount",CollectionCount);
        task_map.put("UID",uid);
        task_map.put("have",have);
        task_map.put("want",want);
        // One more entry is added whose key and value both come from string resources, with the
        // value passed through DeCode.
        task_map.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));

        ParseCloud.callFunctionInBackground(getResources().getString(R.string.SetFond), task_map, new FunctionCallback<List<ParseObject>>() {
            public void done(List<ParseObject> data, ParseException e) {

            }
        });
    }

    /**
     * Writes the quality that onActivityResult has already placed in nquality, then redraws the
     * list.
     */
    private class updatequality_base extends AsyncTask<Integer, Void, Void>  {

        // Фоновая операция
        @Override
        protected Void doInBackground(Integer... i) {
            SetQualityMonet(idlist.get(i[0]), nquality.get(i[0]));
            return null;
        }

        //выполняется после doInBackground
        @Override
        protected void onPostExecute(Void result) {
            if(mAdapter!=null){
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Writes the comment that onActivityResult has already placed in s_comment, possibly null,
     * then redraws the list.
     */
    private class updatecomment_base extends AsyncTask<Integer, Void, Void>  {

        // Фоновая операция
        @Override
        protected Void doInBackground(Integer... i) {
            SetCommentMonet(idlist.get(i[0]), s_comment.get(i[0]));
            return null;
        }

        //выполняется после doInBackground
        @Override
        protected void onPostExecute(Void result) {
            if(mAdapter!=null){
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Writes the own price that onActivityResult has already placed in s_myprice, then redraws the
     * list.
     */
    private class updateprice_base extends AsyncTask<Integer, Void, Void>  {

        // Фоновая операция
        @Override
        protected Void doInBackground(Integer... i) {
            SetMypriceMonet(idlist.get(i[0]), s_myprice.get(i[0]));
            return null;
        }

        //выполняется после doInBackground
        @Override
        protected void onPostExecute(Void result) {
            if(mAdapter!=null){
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Writes the variety that onActivityResult has already placed in raznovid_list into myhttp,
     * then redraws the list.
     */
    private class updateraznovid_base extends AsyncTask<Integer, Void, Void>  {

        // Фоновая операция
        @Override
        protected Void doInBackground(Integer... i) {
            SetRaznovidMonet(idlist.get(i[0]), raznovid_list.get(i[0]));
            return null;
        }

        //выполняется после doInBackground
        @Override
        protected void onPostExecute(Void result) {
            if(mAdapter!=null){
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Every request except FullVersion_REQUEST_CODE (full-version screens) and
     * SaveFile_REQUEST_CODE (export) uses the row position as its request code. So requestCode
     * indexes the parallel lists, and resultCode says which editor answered: RESULT_OK for count,
     * 10 for quality, 13 for comment, 15 for own price, RAZNOVID_REQUEST_CODE for variety. Several
     * branches can run for one reply, so each checks its own extra or code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A return from FullVersion or AdsShow recomputes mozg and mega_mozg with the same rules
        // as onCreate and stops. The list is not redrawn here, so row lock images change on their
        // next bind.
        if(requestCode==MyCode.FullVersion_REQUEST_CODE){
            mozg=mSettings.getBoolean(getResources().getString(R.string.APP_PREFERENCES_TYPEMOZG),false);
            mega_mozg=mozg;

            if(!mozg){
                int saveday=mSettings.getInt(getString(R.string.APP_PREFERENCES_ADSDAY),0);
                int savemonth=mSettings.getInt(getString(R.string.APP_PREFERENCES_ADSMONTH),0);

                Calendar c = Calendar.getInstance();
                Integer month = c.get(Calendar.WEEK_OF_YEAR);
                Integer day = c.get(Calendar.DAY_OF_MONTH);

                if(month==savemonth&day==saveday){
                    mozg=true;
                }
            }

            return;
        }else{
            if(resultCode==Activity.RESULT_OK){
                // The export reply (SaveFile_REQUEST_CODE) also arrives here with RESULT_OK. Only because
                // it carries no "kol.monet" extra, and the default -1 is returned, does it skip
                // writing into row 11023. The reply key is "an.osintsev.bonrus.kol.monet", with a
                // dot, unlike the "kol_monet" key sent to the count editor.
                int result_nMonet = data.getIntExtra("an.osintsev.bonrus.kol.monet",-1);
                if(result_nMonet!=-1){
                    // As with a tap on 0, the new count goes into nnmonet first; the task then
                    // saves it, resets quality on 0 and calls SetFond.
                    nnmonet.set(requestCode,result_nMonet);
                    new updatemonet_base().execute(requestCode);
                }
            }

            // A missing quality extra reads as -1, and the row keeps its old value.
            if(resultCode==10){
                int result_quality = data.getIntExtra("an.osintsev.bonrus.quality",-1);
                if(result_quality!=-1){
                    nquality.set(requestCode,result_quality);
                    new updatequality_base().execute(requestCode);
                }
            }

            // The comment is stored as given, which is null when the extra is absent. The adapter,
            // SetFond and the export all treat null like an empty comment.
            if(resultCode==13){
                String result_comment = data.getStringExtra("an.osintsev.bonrus.comment");
                s_comment.set(requestCode,result_comment);
                new updatecomment_base().execute(requestCode);
            }

            // The edited price text replaces the row's own price and is written to the myprice
            // column.
            if(resultCode==15){
                String result_myprice = data.getStringExtra("an.osintsev.bonrus.edite");
                s_myprice.set(requestCode,result_myprice);
                new updateprice_base().execute(requestCode);
            }

            // Variety replies are recognised by resultCode alone, and the position comes from
            // requestCode as for the other editors. A value of -1 means no choice and is ignored.
            if(resultCode==MyCode.RAZNOVID_REQUEST_CODE){
                if(data!=null){
                    int i_raznovid = data.getIntExtra("an.osintsev.bonrus.raznovid",-1);
                    if(i_raznovid!=-1){
                        raznovid_list.set(requestCode,i_raznovid);
                        new updateraznovid_base().execute(requestCode);
                    }
                }
            }

            // Export runs on the UI thread. The sheet is built in a file that FileUtil.from
            // returns for the chosen Uri, then that file's bytes are copied to the Uri through the
            // content resolver.
            if(requestCode==MyCode.SaveFile_REQUEST_CODE){
                if (resultCode == Activity.RESULT_OK) {
                    if(data!=null){
                        try {
                            File file = FileUtil.from(SearchActivity.this, data.getData());
                            WritableWorkbook workbook = Workbook.createWorkbook(file);
                            // One sheet: row 0 holds seven headings, and list index i goes to row
                            // i + 1 in the same column order: name, dvor, year, quality letters,
                            // count, price, comment.
                            WritableSheet sheet = workbook.createSheet("Page1", 0);

                            // column and row
                            int c = 0;
                            int r = 0;

                            // col advances only after a cell is added. If one cell fails, the rest
                            // of that row lands one column further left.
                            int col = c;

                            Label label1 = new Label(col, r, "Название");
                            try {
                                sheet.addCell(label1);
                                col++;
                            } catch (RowsExceededException e) {
                                Toast.makeText(SearchActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            } catch (WriteException e) {
                                Toast.makeText(SearchActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }

                            Label label2 = new Label(col, r, "Особенность");
                            try {
                                sheet.addCell(label2);
                                col++;
                            } catch (RowsExceededException e) {
                                Toast.makeText(SearchActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            } catch (WriteException e) {
                                Toast.makeText(SearchActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }

                            Label label3 = new Label(col, r, "Год");
                            try {
                                sheet.addCell(label3);
                                col++;
                            } catch (RowsExceededException e) {
                                Toast.makeText(SearchActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            } catch (WriteException e) {
                                Toast.makeText(SearchActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }

                            Label label4 = new Label(col, r, "Состояние");
                            try {
                                sheet.addCell(label4);
                                col++;
                            } catch (RowsExceededException e) {
                                Toast.makeText(SearchActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            } catch (WriteException e) {
                                Toast.makeText(SearchActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }

                            Label label5 = new Label(col, r, "Кол-во");
                            try {
                                sheet.addCell(label5);
                                col++;
                            } catch (RowsExceededException e) {
                                Toast.makeText(SearchActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            } catch (WriteException e) {
                                Toast.makeText(SearchActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }

                            Label label6 = new Label(col, r, "Цена");
                            try {
                                sheet.addCell(label6);
                                col++;
                            } catch (RowsExceededException e) {
                                Toast.makeText(SearchActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            } catch (WriteException e) {
                                Toast.makeText(SearchActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }

                            Label label7 = new Label(col, r, "Комментарий");
                            try {
                                sheet.addCell(label7);
                            } catch (RowsExceededException e) {
                                Toast.makeText(SearchActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            } catch (WriteException e) {
                                Toast.makeText(SearchActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }

                            // Iterates by the size of idlist; the other lists have the same length
                            // because fillData appends to all of them for each row.
                            for (int i = 0; i < idlist.size(); i++) {
                                r = i + 1;
                                col = c;

                                Label label8 = new Label(col, r, namelist.get(i).toString());
                                try {
                                    sheet.addCell(label8);
                                    col++;
                                } catch (RowsExceededException e) {
                                    Toast.makeText(SearchActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                } catch (WriteException e) {
                                    Toast.makeText(SearchActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                }

                                String s_dvor="";
                                if(dvor.get(i)!=null){
                                    s_dvor=dvor.get(i).toString();
                                }
                                Label label9 = new Label(col, r, s_dvor);
                                try {
                                    sheet.addCell(label9);
                                    col++;
                                } catch (RowsExceededException e) {
                                    Toast.makeText(SearchActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                } catch (WriteException e) {
                                    Toast.makeText(SearchActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                }




                                Label label10 = new Label(col, r, year.get(i).toString());
                                try {
                                    sheet.addCell(label10);
                                    col++;
                                } catch (RowsExceededException e) {
                                    Toast.makeText(SearchActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                } catch (WriteException e) {
                                    Toast.makeText(SearchActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                }

                                String qname="";
                                // Quality letters follow the same 0 to 7 order as the row icons; 0
                                // and unknown values export as an empty cell.
                                switch (nquality.get(i)){
                                    case(0):
                                        qname="";
                                        break;
                                    case(1):
                                        qname="G";
                                        break;
                                    case(2):
                                        qname="VG";
                                        break;
                                    case(3):
                                        qname="F";
                                        break;
                                    case(4):
                                        qname="VF";
                                        break;
                                    case(5):
                                        qname="XF";
                                        break;
                                    case(6):
                                        qname="UNC";
                                        break;
                                    case(7):
                                        qname="Copy";
                                        break;
                                    default:
                                        qname="";
                                        break;
                                }

                                Label label11 = new Label(col, r, qname);
                                try {
                                    sheet.addCell(label11);
                                    col++;
                                } catch (RowsExceededException e) {
                                    Toast.makeText(SearchActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                } catch (WriteException e) {
                                    Toast.makeText(SearchActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                }

                                Label label12 = new Label(col, r, nnmonet.get(i).toString());
                                try {
                                    sheet.addCell(label12);
                                    col++;
                                } catch (RowsExceededException e) {
                                    Toast.makeText(SearchActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                } catch (WriteException e) {
                                    Toast.makeText(SearchActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                }

                                // Exports GetPrice text, including an own price, the dollar sign
                                // or the rounding under the current b_pricerub setting. For
                                // raritet 2 rows this is the computed price, not the fixed text
                                // the list shows.
                                Label label13 = new Label(col, r, GetPrice(price.get(i).toString(),nquality.get(i),s_myprice.get(i).toString()));
                                try {
                                    sheet.addCell(label13);
                                    col++;
                                } catch (RowsExceededException e) {
                                    Toast.makeText(SearchActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                } catch (WriteException e) {
                                    Toast.makeText(SearchActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                }

                                String scomment="";
                                if(s_comment.get(i)!=null){
                                    scomment=s_comment.get(i).toString();
                                }
                                Label label14 = new Label(col, r, scomment);
                                try {
                                    sheet.addCell(label14);
                                } catch (RowsExceededException e) {
                                    Toast.makeText(SearchActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                } catch (WriteException e) {
                                    Toast.makeText(SearchActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                }
                            }

                            // write puts the finished workbook into the file before close; the
                            // copy below reads that file.
                            workbook.write();
                            try {
                                workbook.close();
                            } catch (WriteException e) {
                                Toast.makeText(SearchActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }

                            // The copy runs in 1024-byte chunks, and read returns -1 at the end of
                            // the file.
                            byte[] buffer = new byte[1024];

                            FileInputStream fis = null;
                            OutputStream out = null;

                            try {
                                //open the output stream to the file's URI
                                out = getContentResolver().openOutputStream(data.getData());

                                //open the input stream from the original filepath
                                fis = new FileInputStream(file);

                                int b = 0;
                                while ((b = fis.read(buffer)) != -1) {
                                    out.write(buffer, 0, b);
                                }

                                // The success toast is shown only after every chunk has been
                                // written without an IOException.
                                Toast.makeText(SearchActivity.this, getResources().getString(R.string.msg_excelsave), Toast.LENGTH_LONG).show();
                            } catch (IOException e) {
                                // Error writing or reading
                                Toast.makeText(SearchActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                            } finally {
                                try {
                                    if (out != null) out.close();
                                    if (fis != null) fis.close();
                                } catch (IOException e) {
                                    // Error closing the input or output stream
                                }
                            }

                        } catch (IOException e) {
                            Toast.makeText(SearchActivity.this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Both full-version screens use FullVersion_REQUEST_CODE, so on return onActivityResult re-reads the
     * unlock flags.
     */
    private void GotoFullversionOnDay(){
        Intent intent = new Intent(SearchActivity.this, AdsShow.class);
        startActivityForResult(intent, MyCode.FullVersion_REQUEST_CODE);
    }

    private void GotoFullversionBuy(){
        Intent intent = new Intent(SearchActivity.this, FullVersion.class);
        startActivityForResult(intent, MyCode.FullVersion_REQUEST_CODE);
    }

    /**
     * Closes the database first, then the helper, and clears both shared fields. A second call
     * does nothing, because both are null-checked.
     */
    public void CloseDB() {
        if(database!=null){
            database.close();
            database=null;
        }
        if(dbOpenHelper!=null){
            dbOpenHelper.close();
            dbOpenHelper=null;
        }
    }

    /**
     * Each entry is an ORDER BY list of monets columns; the last one puts the highest owned count
     * first and breaks ties by nominal, year and name.
     */
    final String NameSort[]={"nominal ASC, year ASC, name ASC",
                            "year ASC,nominal ASC,name ASC",
                            "year DESC,nominal ASC,name ASC",
                            "name ASC,nominal ASC,year ASC",
                            "value DESC,nominal ASC, year ASC, name ASC"};
}
