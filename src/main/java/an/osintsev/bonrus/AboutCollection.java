/*
 * Fills the window title and the single text view from two string resources; nothing happens after
 * onCreate.
 */
package an.osintsev.bonrus;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class AboutCollection extends Activity {
    TextView t_full;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aboutfull2);
        t_full = (TextView)findViewById(R.id.textFULL);
        setTitle(getResources().getString(R.string.aboutcollection));
        t_full.setText(getResources().getString(R.string.symbolnotations));
    }
}
