/*
 * Lists the bundled articles and opens one in BookActivity when it is tapped. mId maps each list
 * position to an article index. That index selects the title, date and icon from the parallel
 * arrays and is also sent as the article id.
 */
package an.osintsev.bonrus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;

public class Book_Main extends Activity {

    /**
     * The display order differs from the array order: position 0 shows article 4, and tapping it
     * opens page/4/4.html with the title mName[4].
     */
    int[] mId = {4, 0, 1, 2, 3};
    // Article titles
    String[] mName = {
            "Таблица подписей кассиров",
            "Примеры подписей управляющих и кассиров",
            "Как наносят водяные знаки на банкноты",
            "Деньги-марки",
            "Как не купить поддельные банкноты"
    };

    /**
     * Subtitle shown under each title, indexed by article, not by position.
     */
    String[] mDate = {
            "1898 - 1912",
            "1898 - 1912",
            "bonky.ru",
            "bonky.ru",
            "bonky.ru"
    };


    /**
     * Icon file names by article index; for position 0, fRazdel[4] is "5", so the icon is
     * stat/5.gif.
     */
    private String[] fRazdel = {
            "1","2","3","4","5"
    };
    private ListView gridview;
    private myAdapter mAdapter;
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_main);

        setTitle("Статьи");

        gridview = (ListView)findViewById(R.id.gvMain);

        // Creating Adapter object

        mAdapter = new myAdapter(this);

        // Set adapter to gridview
        gridview.setAdapter(mAdapter);

        gridview.setOnItemClickListener(gridviewOnItemClickListener);

    }

    /**
     * Passes the mapped article index and its title to BookActivity, under the extra keys that
     * BookActivity reads.
     */
    private AdapterView.OnItemClickListener gridviewOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position,
                                long id) {

            Intent intent = new Intent(Book_Main.this, BookActivity.class);
            intent.putExtra("an.osintsev.bonrus.article", mId[position]);
            intent.putExtra("an.osintsev.bonrus.name", mName[mId[position]]);
            startActivity(intent);

        }

    };


    public class myAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater;


        /**
         * The row count comes from mName, so mId, mDate and fRazdel must hold at least as many
         * entries, and every mId value must be a valid index into them.
         */
        public int getCountRazdel() {
            return mName.length;
        }
        public myAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        public int getCount() {

            return getCountRazdel();
        }


        /**
         * Both the item and its id are simply the position.
         */
        public Object getItem(int i) {
            return i;
        }


        public long getItemId(int i) {
            return i;
        }

        /**
         * Returns the title for a list position, going through mId.
         */
        public String getString(int i){
            return mName[mId[i]];

        }

        public View getView(int position, View view, ViewGroup viewgroup) {
            // Recycled rows are reused, and only a new row is inflated.
            if (view == null){
                view = mLayoutInflater.inflate(R.layout.book_colection, null);
            }

            ImageView iconImageView = (ImageView)view.findViewById(R.id.iconweb);
            TextView nameTextView = (TextView)view.findViewById(R.id.nameweb);
            TextView dateTextView = (TextView)view.findViewById(R.id.dateweb);


            // Sets name and text
            nameTextView.setText(mName[mId[position]]);
            dateTextView.setText(mDate[mId[position]]);


            // Set image to ImageView
            Drawable icon = null;
            // The icon is read from assets each time a row is bound. On failure a toast shows the
            // error and the null icon clears the image, so a recycled row does not keep an old
            // picture.
            try {
                InputStream ims = getAssets().open("stat/" + fRazdel[mId[position]]+".gif");
                icon = Drawable.createFromStream(ims, null);
                ims.close();

            } catch (Throwable t) {
                Toast.makeText(Book_Main.this, "Assets: "+t.toString(), Toast.LENGTH_LONG).show();
            }
            iconImageView.setImageDrawable(icon);
            return view;

        }


    }


}
