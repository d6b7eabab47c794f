/*
 * Shows a fixed layout and closes it when a view wired to onClick is tapped; no data is read or
 * returned.
 */
package an.osintsev.bonrus;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class AboutFull extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aboutfull);
    }
    public void onClick(View v){
       finish();
    }
}
