/*
 * Lists the entries of the ListSetType string array, each with an icon, and returns the tapped
 * position to the calling activity as its result. Taps within 500 ms of the last press, tracked in
 * the shared MyCode.button_pressed timestamp, are ignored. Position 1 is refused with a toast on
 * devices below Android 5.0.
 */
package an.osintsev.bonrus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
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

public class ChoseType extends Activity {
    private myAdapter mAdapter;
    private ListView gridview;
    private boolean save_intent=false;

    /** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.book_edit);
		setTitle(getResources().getString(R.string.choose_connection));

        gridview = (ListView) findViewById(R.id.gvMain);
        mAdapter=new myAdapter(this);
        gridview.setAdapter(mAdapter);

		gridview.setOnItemClickListener(gridviewOnItemClickListener);
    }

    // Клик по пункту меню
    private AdapterView.OnItemClickListener gridviewOnItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// The timestamp is shared through MyCode, so a tap too soon after any recorded press
			// is dropped; e.g. a press at 1000 ms blocks taps up to and including 1500 ms.
			if ((MyCode.button_pressed+500)>=System.currentTimeMillis()) return;
			MyCode.button_pressed=System.currentTimeMillis();

			// Any position other than 1 is always accepted; position 1 is accepted only on API 21
			// (Lollipop) or newer.
			if (android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP||position!=1)
			{                
				Intent intent = new Intent();
				// The caller reads the chosen row index from this extra; RESULT_OK plus finish()
				// hands it back through onActivityResult.
				intent.putExtra("an.osintsev.bonrus.position", position);
				setResult(RESULT_OK, intent);
				finish();            	
			}
			else
			{
				Toast.makeText(ChoseType.this, "Требуется версия Android 5.0 и выше!", Toast.LENGTH_LONG).show();            
			}
		}
	};

	// класс myAdapter
    public class myAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;
        /**
         * Re-reads the array from resources on every call, so the row count always matches the
         * labels shown in getView.
         */
        public int getCountRazdel() {
        	// узнаем кол-во разделов
        	return getResources().getStringArray(R.array.ListSetType).length;
        }

        public myAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return getCountRazdel();
        }
        public Object getItem(int position) {
            return position;
        }
        public String getString(int position) {
            return getResources().getStringArray(R.array.ListSetType)[position];
        }
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A row is inflated only when no recycled view is offered; recycled rows are
                // relabelled below.
                convertView = mLayoutInflater.inflate(R.layout.type_item, null);
            }
            TextView q = (TextView) convertView.findViewById(R.id.qtext);
            
            q.setText(getResources().getStringArray(R.array.ListSetType)[position]);
            ImageView i = (ImageView) convertView.findViewById(R.id.qicon);
            // Icons are assigned by fixed position, so they line up with the labels only while the
            // array's first four entries keep their order.
            switch (position) {
            case 0:
            	i.setImageResource(R.drawable.type_google);
            	break;
            case 1:
            	i.setImageResource(R.drawable.type_vk);           
            	break;
            case 2:
            	i.setImageResource(R.drawable.type_ok);
            	break;            
            case 3:
            	i.setImageResource(R.drawable.type_tel);
            	break;
        	}
            return (convertView);
        }
    }
    
}
