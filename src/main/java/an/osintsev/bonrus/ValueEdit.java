/*
 * Lets the user edit the exchange rate to USD. The rate is stored as a string under
 * APP_PREFERENCES_APP_PREFERENCES_PRICERUBVALUE, with the kyrs resource as the default. onCreate
 * loads the current value into the edit field and hides the info text. button_Click saves on OK
 * and closes the activity on OK or Cancel.
 */
package an.osintsev.bonrus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

public class ValueEdit extends Activity {

    TextView t_info;
    TextView t_edite;
    private String text_edite;
    private String nametilt;
    private SharedPreferences mSettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.priceedite);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        t_edite = (TextView) findViewById(R.id.e_edite);
        mSettings = getSharedPreferences(getResources().getString(R.string.APP_PREFERENCES), Context.MODE_PRIVATE);

        text_edite = mSettings.getString(getString(R.string.APP_PREFERENCES_APP_PREFERENCES_PRICERUBVALUE),   getString(R.string.kyrs));
        nametilt = "Задать курс валюты к USD";

        t_info = (TextView) findViewById(R.id.textInfoEdite);
        t_info.setVisibility(View.GONE);
        t_edite.setText(text_edite);
        setTitle(nametilt);
    }

    /**
     * Called from the layout buttons; the view id decides whether to save or just close.
     */
    public void button_Click(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.edite_ok:
                try{
                    // An empty field leaves the stored value unchanged; otherwise the text is
                    // saved exactly as entered, and nothing here parses it.
                    if (!t_edite.getText().toString().equals("")) {
                        SharedPreferences.Editor mEditor = mSettings.edit();
                        mEditor.putString(getString(R.string.APP_PREFERENCES_APP_PREFERENCES_PRICERUBVALUE),
                                t_edite.getText().toString()).commit();
                    }
                    finish();
                } catch (Throwable t) {
                    Toast.makeText(this,"Должно быть введено число, для разделителя дробной части используйте '.'",
                            Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.edite_cancel:
                finish();
                break;
        }
    }
}
