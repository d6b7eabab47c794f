/*
 * Shows the varieties of one catalog entry as a list with a checkbox per variety, and returns the
 * checked set to the caller as a bit mask. onCreate reads the entry id, the current mask and the
 * title parts from the launching Intent. The get_xml task then scans the bundled razn XML resource
 * for catalog elements whose category equals that id and builds my_list, turning bit i of the mask
 * into the check flag of the i-th match. When the task finishes, myAdapter binds my_list to the
 * ListView. Checkbox clicks flip the flag and the matching mask bit and set change, and
 * onBackPressed sends the mask back only when change is set.
 */
package an.osintsev.bonrus;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class RaznovidActivity extends AppCompatActivity {
	private ListView Myview;
	private Integer id_monet;
	private myAdapter mAdapter;
	boolean mozg=false;
	private ArrayList<RaznovidList> my_list;
	/**
	 * Bit mask of checked varieties: bit n belongs to the n-th matching catalog element in
	 * document order, so 6 (binary 110) checks the second and third. It is read in onCreate,
	 * rewritten by checkbox clicks and returned in onBackPressed.
	 */
	private Integer my_raznovid;
	/**
	 * Set by any checkbox click, even one that is later undone; it alone decides whether
	 * onBackPressed sets a result.
	 */
	boolean change=false;
	private String info_year="";
	private String info_name="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar ab = getSupportActionBar();
		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.raznovid_main);
		// The id falls back to -1 when the extra is missing, so then only a category attribute of
		// -1 would match in doInBackground. A missing mask falls back to 0, leaving every checkbox
		// clear.
		id_monet=getIntent().getIntExtra("an.osintsev.bonrus.id_monet", -1);
		my_raznovid=getIntent().getIntExtra("an.osintsev.bonrus.raznovid", 0);
		my_list=new ArrayList<RaznovidList>();
		info_year=getIntent().getStringExtra("an.osintsev.bonrus.info_year");
		info_name=getIntent().getStringExtra("an.osintsev.bonrus.info_name");
		this.setTitle(info_name+" "+info_year);
		// The list view is wired up only in onPostExecute, after doInBackground has filled
		// my_list, so the adapter is built on the complete list.
		new get_xml().execute();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Loads razn/<name>.gif from the app assets. Any failure shows a toast with the error and
	 * returns null, so the caller's ImageView keeps only its placeholder background.
	 */
	private Drawable GetImageDrawable(String name) {
		InputStream input = null; //поток
		Drawable drawable = null;
		try {
			input = getAssets().open("razn/"+name+".gif");
			Drawable loaded = Drawable.createFromStream(input, null);
			input.close();
			drawable = loaded;
		} catch (Throwable t) {
			Toast.makeText(
					this,
					getResources().getString(R.string.error)+ t.toString(), Toast.LENGTH_LONG)
					.show();
		}
		return drawable;
	}

	/**
	 * Checks the mobile network and then Wi-Fi. Any exception counts as offline.
	 */
	private boolean isNetworkOnline(Context context) {
		boolean status=false;
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			if (netInfo != null && netInfo.getState()==NetworkInfo.State.CONNECTED) {
				status = true;
			} else {
				netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

				if(netInfo!=null && netInfo.getState()==NetworkInfo.State.CONNECTED)
					status=true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return status;
	}


	/**
	 * Parses the XML off the UI thread under a modal progress dialog; the returned Boolean is not
	 * read by onPostExecute.
	 */
	private class get_xml extends AsyncTask<Object, String, Boolean> {
		@Override
		protected void onPreExecute() {
			WaitingDialog = ProgressDialog.show(RaznovidActivity.this,getResources().getString(R.string.loadhead),"", true);
		}
		ProgressDialog WaitingDialog;
		@Override
		protected void onPostExecute(Boolean result) {

			if (WaitingDialog != null && WaitingDialog.isShowing())
				WaitingDialog.dismiss();
			Myview = (ListView) findViewById(R.id.gvMonet);
			mAdapter = new myAdapter(RaznovidActivity.this);
			Myview.setAdapter(mAdapter);
		}
		@Override
		protected Boolean doInBackground(Object... params) {

			int i=0;
			try {
				XmlPullParser _Xml = getResources().getXml(R.xml.razn);
				// Walks every parser event; only catalog start tags are examined, and their order
				// in the document fixes the bit index i.
				for (; _Xml.getEventType() != XmlPullParser.END_DOCUMENT; _Xml.next()) {
					if (_Xml.getEventType() == XmlPullParser.START_TAG && _Xml.getName().equals("catalog")) {
						Integer category=0;
						// A missing or non-numeric category makes valueOf throw; the catch below
						// then ends the scan, keeping the entries added so far.
						category=Integer.valueOf(_Xml.getAttributeValue(null, "category"));
						if (category.intValue()==id_monet.intValue()) {
							RaznovidList list_raznovid=new RaznovidList();
							list_raznovid.nameavers=_Xml.getAttributeValue(null, "nameavers");
							list_raznovid.namerevers=_Xml.getAttributeValue(null, "namerevers");

							list_raznovid.infoavers=_Xml.getAttributeValue(null, "infoavers");
							list_raznovid.inforevers=_Xml.getAttributeValue(null, "inforevers");
							list_raznovid.vf=_Xml.getAttributeValue(null, "vf");
							list_raznovid.fedorin=_Xml.getAttributeValue(null, "fedorin");
							list_raznovid.revers=_Xml.getAttributeValue(null, "revers");
							list_raznovid.avers=_Xml.getAttributeValue(null, "avers");
							// Bit i of the incoming mask gives this entry's initial state: mask 5
							// (101) checks entries 0 and 2. i counts only matching entries, so bit
							// numbers stay equal to list positions.
							int mask=(my_raznovid>>i)&1;
							list_raznovid.check= mask==1;
							my_list.add(list_raznovid);
							i++;
						}
					}
				}
			} catch (Throwable t) {
				Log.e(getClass().toString(),"Ошибка при загрузке XML-документа: " + t.toString());
			}

			return false;
		}
	}


	/**
	 * Caches a row's child views in the row tag, so recycled rows skip the findViewById lookups.
	 */
	static class ViewHolderRaznovid {
		TextView namerevers;
		TextView nameavers;
		TextView vf;
		TextView fedorin;
		TextView infoavers;
		TextView inforevers;
		ImageView iconrevers;
		ImageView iconavers;
		CheckBox check_raznovid;
	}

	/**
	 * Binds my_list to item_raznovid rows; a row position is both the my_list index and the mask
	 * bit number.
	 */
	public class myAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;

		public myAdapter(Context context) {
			mLayoutInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return my_list.size();
		}

		/**
		 * Returns the position itself, not the RaznovidList at that position.
		 */
		public Object getItem(int item) {
			return item;
		}

		public long getItemId(int id) {
			return id;
		}

		// --- creates a new row to fill ---
		public View getView(final int position, View row, ViewGroup parent) {
			final ViewHolderRaznovid holder;
			if (row == null) {
				row = mLayoutInflater.inflate(R.layout.item_raznovid, null);
				holder = new ViewHolderRaznovid();
				holder.nameavers = (TextView) row.findViewById(R.id.nameavers);
				holder.namerevers = (TextView) row.findViewById(R.id.namerevers);
				holder.vf = (TextView) row.findViewById(R.id.priceVF);
				holder.fedorin = (TextView) row.findViewById(R.id.fedorin);
				holder.infoavers = (TextView) row.findViewById(R.id.infoavers);
				holder.inforevers = (TextView) row.findViewById(R.id.inforevers);
				holder.iconrevers=(ImageView) row.findViewById(R.id.iconrevers);
				holder.iconavers=(ImageView) row.findViewById(R.id.iconavers);
				holder.check_raznovid = (CheckBox) row.findViewById(R.id.checkRaznovid);
				row.setTag(holder);
			} else {
				holder = (ViewHolderRaznovid) row.getTag();
			}
			// Rows are recycled, so the checkbox state and its listener are reset on every bind.
			// The listener captures this position, and keeping an old listener would toggle a
			// different entry.
			holder.check_raznovid.setChecked(my_list.get(position).check);
			holder.check_raznovid.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					RaznovidList list_raznovid=my_list.get(position);
					list_raznovid.check=!list_raznovid.check;
					my_list.set(position, list_raznovid);
					// Flips bit 'position' of the mask: ~(~m ^ mask) equals m ^ mask. With m=5 and
					// position 1 the mask becomes 7, and a second click brings it back to 5.
					int mask=1<<position;
					int save_my_raznovid=~my_raznovid;
					save_my_raznovid^=mask;
					save_my_raznovid= ~save_my_raznovid;
					my_raznovid=save_my_raznovid;
					change=true;
				}
			});

			holder.vf.setText(my_list.get(position).vf);
			// An empty field hides its view. The else branch must set VISIBLE again because a
			// recycled row may have been hidden for another entry. The same pattern repeats for
			// the name, info and image views below.
			if (my_list.get(position).fedorin.equals("")) holder.fedorin.setVisibility(View.GONE);
			else {holder.fedorin.setVisibility(View.VISIBLE);holder.fedorin.setText(my_list.get(position).fedorin);}
			holder.fedorin.setBackgroundResource(R.drawable.textwinner2);

			if (my_list.get(position).nameavers.equals("")) holder.nameavers.setVisibility(View.GONE);
			else {holder.nameavers.setVisibility(View.VISIBLE);holder.nameavers.setText(my_list.get(position).nameavers);}

			if (my_list.get(position).namerevers.equals("")) holder.namerevers.setVisibility(View.GONE);
			else {holder.namerevers.setVisibility(View.VISIBLE);holder.namerevers.setText(my_list.get(position).namerevers);}


			if (my_list.get(position).infoavers.equals("")) holder.infoavers.setVisibility(View.GONE);
			else {holder.infoavers.setVisibility(View.VISIBLE);
				holder.infoavers.setText(my_list.get(position).infoavers);}

			if (my_list.get(position).inforevers.equals("")) holder.inforevers.setVisibility(View.GONE);
			else {holder.inforevers.setVisibility(View.VISIBLE);
				holder.inforevers.setText(my_list.get(position).inforevers);}

			// image1 stays as the background behind the asset drawable, so it is what shows when
			// GetImageDrawable returns null.
			holder.iconrevers.setBackgroundResource(R.drawable.image1);
			if (my_list.get(position).revers.equals("")) holder.iconrevers.setVisibility(View.GONE);
			else {holder.iconrevers.setVisibility(View.VISIBLE);
				holder.iconrevers.setImageDrawable(GetImageDrawable(my_list.get(position).revers));}


			holder.iconrevers.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Opens FullImg with a path built from the imagerazn string resource, the file
					// name and .jpg. Without a mobile or Wi-Fi connection, only a toast is shown.
					if (isNetworkOnline(RaznovidActivity.this)) {
						Intent intent=new Intent(RaznovidActivity.this, FullImg.class);
						intent.putExtra("an.osintsev.bonrus.img", getResources().getString(R.string.imagerazn)+my_list.get(position).revers+".jpg");
						startActivity(intent);
					} else {
						Toast.makeText(RaznovidActivity.this,
								getResources().getString(R.string.nointernet),
								Toast.LENGTH_LONG).show();
					}
				}
			});

			holder.iconavers.setBackgroundResource(R.drawable.image1);
			if (my_list.get(position).avers.equals("")) holder.iconavers.setVisibility(View.GONE);
			else {holder.iconavers.setVisibility(View.VISIBLE);
				holder.iconavers.setImageDrawable(GetImageDrawable(my_list.get(position).avers));}
			holder.iconavers.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (isNetworkOnline(RaznovidActivity.this)) {
						Intent intent=new Intent(RaznovidActivity.this, FullImg.class);
						intent.putExtra("an.osintsev.bonrus.img", getResources().getString(R.string.imagerazn)+my_list.get(position).avers+".jpg");
						startActivity(intent);
					} else {
						Toast.makeText(RaznovidActivity.this,
								getResources().getString(R.string.nointernet),
								Toast.LENGTH_LONG).show();
					}
				}
			});
			return row;

		}
	}
	@Override
	public void onBackPressed() {
		// When nothing was clicked, the activity finishes without setting a result, so the caller
		// gets the default cancelled result.
		if (change) {
			Intent intent = new Intent();
			intent.putExtra("an.osintsev.bonrus.raznovid", my_raznovid);
			// RAZNOVID_REQUEST_CODE carries the new mask under the same extra key it came in with.
			setResult(MyCode.RAZNOVID_REQUEST_CODE, intent);
		}
		finish();
	}
}
