package an.osintsev.bonrus;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

/**
 * Opened by MainActivity (request 13) instead of FullVersion when Google Play purchases cannot be
 * trusted on the device. It only tells how to buy the full version another way; it unlocks
 * nothing and returns no result.
 */
public class BuyActivity extends Activity {
    static final String BUY_MAIL = "buy@bonrus.example";
    static final String BUY_PAGE = "https://bonrus.example/buy";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_outside);
        setTitle("Покупка полной версии");
    }

    public void onClickMail(View v) {
        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + BUY_MAIL));
        i.putExtra(Intent.EXTRA_SUBJECT, "Покупка полной версии");
        open(i);
    }

    public void onClickSite(View v) {
        open(new Intent(Intent.ACTION_VIEW, Uri.parse(BUY_PAGE)));
    }

    private void open(Intent i) {
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Нет приложения, чтобы открыть ссылку", Toast.LENGTH_LONG).show();
        }
    }
}
