/*
 * Extends the wanted/exchange list to show the sale offers for a banknote and let the signed-in
 * user publish one. super.onCreate loads the want_buy layout through the overridden getLayout and
 * starts loading the list with the GetBuy function. After that, the price, comment and quality
 * fields are set up. ClickPublish builds on KeyParams, calls SetBuy, and reloads the list with
 * LoadList on success.
 */
package an.osintsev.bonrus;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.HashMap;
import java.util.Map;

/**
 * Started from FullMonetActivity (BuyMonet_REQUEST_CODE) with WantActivity's extras plus
 * "an.osintsev.bonrus.qulity". Lists the sale offers for the banknote and lets the signed-in user
 * publish their own (one per user and banknote; publishing again replaces it), with the price and
 * quality prefilled from the extras. Finishes with RESULT_OK, so the buy count is refreshed.
 */
public class WantBuyActivity extends WantActivity {
    private EditText editPrice, editComment;
    private Spinner spinQulity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These views exist only in want_buy, so they are looked up after super.onCreate has set
        // that layout.
        editPrice = findViewById(R.id.buy_price);
        editComment = findViewById(R.id.buy_comment);
        spinQulity = findViewById(R.id.buy_quality);
        // Cloned so the shared QULITY array keeps its empty slot 0 for the rows. Here slot 0
        // becomes the prompt, and the spinner position equals the quality code.
        String[] names = QULITY.clone();
        names[0] = "Состояние";
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinQulity.setAdapter(adapter);
        int q = getIntent().getIntExtra("an.osintsev.bonrus.qulity", 0);
        // An out-of-range code leaves the spinner at position 0, the prompt.
        if (q >= 0 && q < names.length) spinQulity.setSelection(q);
        // Prefilled rounded, e.g. 149.6 becomes "150". A zero or negative price leaves the field
        // empty.
        if (price > 0) editPrice.setText(Integer.toString(Math.round(price)));
    }

    @Override
    protected int getLayout() {
        return R.layout.want_buy;
    }

    @Override
    protected String getHead() {
        return "Продают эту банкноту";
    }

    @Override
    protected String getFunction() {
        return getString(R.string.GetBuy);
    }

    // Продаю: the user's offer goes to the cloud, then the list is read again.
    public void ClickPublish(View view) {
        // A user who is not signed in gets a toast, and nothing is sent.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            Toast.makeText(this, getResources().getString(R.string.msg_autorization), Toast.LENGTH_LONG).show();
            return;
        }
        float p;
        try {
            // Empty or non-numeric text throws NumberFormatException and shows the request for a
            // price. Otherwise the value is sent as a float.
            p = Float.parseFloat(editPrice.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Укажите цену", Toast.LENGTH_LONG).show();
            return;
        }
        HashMap<String, Object> params = KeyParams();
        params.put("UID", FirebaseAuth.getInstance().getCurrentUser().getUid());
        params.put("NameMonet", info_name);
        params.put("YearMint", info_year);
        params.put("Pic", str_revers);
        params.put("Price", p);
        // The spinner position is the quality code, 0 when the prompt is still selected.
        params.put("Qulity", spinQulity.getSelectedItemPosition());
        params.put("Comment", editComment.getText().toString());
        // Disabled until the callback runs, so no second publish starts while one is pending. It
        // is enabled again on both success and error.
        findViewById(R.id.buy_publish).setEnabled(false);
        ParseCloud.callFunctionInBackground(getString(R.string.SetBuy), params, new FunctionCallback<Map<String, Object>>() {
            public void done(Map<String, Object> map, ParseException e) {
                findViewById(R.id.buy_publish).setEnabled(true);
                if (e != null) {
                    MyCode.alert(e.getMessage(), WantBuyActivity.this);
                    return;
                }
                Toast.makeText(WantBuyActivity.this, "Предложение опубликовано", Toast.LENGTH_LONG).show();
                // The list is read again so that the new or replaced offer appears.
                LoadList();
            }
        });
    }
}
