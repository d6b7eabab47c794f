/*
 * Opens the asset whose name is the extra plus ".gif", decodes it as a drawable and shows it, or
 * shows a toast when that fails.
 */
package an.osintsev.bonrus;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.InputStream;

/**
 * Shows a banknote's picture full size: the asset "<str_avers>.gif" named by the
 * "an.osintsev.bonrus.str_avers" extra. The close button finishes.
 */
public class Fullimage extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fullimage);
        ImageView image = (ImageView) findViewById(R.id.fullimage);
        try {
            // A missing extra concatenates to "null.gif", so the asset open fails and the catch
            // below handles it.
            InputStream ims = getAssets().open(getIntent().getStringExtra("an.osintsev.bonrus.str_avers") + ".gif");
            image.setImageDrawable(Drawable.createFromStream(ims, null));
            ims.close();
        } catch (Throwable t) {
            Toast.makeText(this, getString(R.string.problemwith_images) + t.toString(), Toast.LENGTH_LONG).show();
        }
    }

    public void onClickClose(View view) {
        finish();
    }
}
