/*
 * Shows a fixed list of eight coin condition labels, each with an icon, and returns the tapped
 * row's index to the caller. The adapter reads ListQuality directly for its row count and row
 * text. The click listener finishes the activity with result code 10 and the index under the
 * quality extra.
 */
package an.osintsev.bonrus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public class AddQualityActivity extends Activity {

  private myAdapter mAdapter;
  private ListView gridview;
  /**
   * The index of each label is the value sent back, so reordering changes what callers receive;
   * the icons in getView are matched to these same indices.
   */
  String[] ListQuality = new String[] { "Не указано", "Плохая",
      "Удовлетворительная", "Хорошая", "Очень хорошая", "Отличная",
      "Не была в обращении", "Копия" };

  private AdapterView.OnItemClickListener gridviewOnItemClickListener = new AdapterView.OnItemClickListener() {
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
      // Every row the list reports passes this check, so each tap ends the activity with a result.
      if (position >= 0) {
        Intent intent = new Intent();
        intent.putExtra("an.osintsev.bonrus.quality", position);
        // A custom result code: callers see 10 here, not RESULT_OK.
        setResult(10, intent);
        finish();
      }
    }

  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.book_main);
    setTitle(getIntent().getStringExtra("an.osintsev.bonrus.name_monet"));
    gridview = (ListView) findViewById(R.id.gvMain);
    mAdapter = new myAdapter(this);
    gridview.setAdapter(mAdapter);
    gridview.setOnItemClickListener(gridviewOnItemClickListener);

  }

  public class myAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;

    public int getCountRazdel() {
      return ListQuality.length;
    }

    public myAdapter(Context context) {
      mLayoutInflater = LayoutInflater.from(context);
    }

    public int getCount() {
      return getCountRazdel();
    }

    /**
     * Returns the boxed position, not the label; getString gives the label.
     */
    public Object getItem(int position) {
      return position;
    }

    public String getString(int pos) {
      return ListQuality[pos];
    }

    public long getItemId(int position) {
      return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

      View v = convertView;
      // A recycled row is reused when the list offers one, so the text and icon below are set on
      // every call.
      if (v == null) {
        v = mLayoutInflater.inflate(R.layout.quality_item, null);
      }

      ((TextView) v.findViewById(R.id.qtext)).setText(ListQuality[position]);
      ImageView qi = (ImageView) v.findViewById(R.id.qicon);
      // Position 0, and any index without a case, falls to the q_zero icon; for example, 3 gives
      // q_f.
      switch (position) {
        case 1:
          qi.setImageResource(R.drawable.q_g);
          break;
        case 2:
          qi.setImageResource(R.drawable.q_vg);
          break;
        case 3:
          qi.setImageResource(R.drawable.q_f);
          break;
        case 4:
          qi.setImageResource(R.drawable.q_vf);
          break;
        case 5:
          qi.setImageResource(R.drawable.q_xf);
          break;
        case 6:
          qi.setImageResource(R.drawable.q_unc);
          break;
        case 7:
          qi.setImageResource(R.drawable.q_copy);
          break;
        default:
          qi.setImageResource(R.drawable.q_zero);
          break;
      }
      return v;
    }

  }

}
