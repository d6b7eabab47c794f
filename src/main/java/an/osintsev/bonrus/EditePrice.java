package an.osintsev.bonrus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Edits the collector's own price of a banknote. It gets the current price in
 * "an.osintsev.bonrus.edite" (null when the banknote has no base price) and returns result code 15
 * with the typed text in the same extra; an empty text clears the own price.
 */
public class EditePrice extends Activity {

    TextView t_info;
    TextView t_edite;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.priceedite);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        t_edite = (TextView) findViewById(R.id.e_edite);
        t_info = (TextView) findViewById(R.id.textInfoEdite);

        String text_edite = getIntent().getStringExtra("an.osintsev.bonrus.edite");
        if (text_edite != null) t_edite.setText(text_edite);
        t_info.setText("Своя цена банкноты. Пустое поле возвращает базовую цену.");
        setTitle(getIntent().getStringExtra("an.osintsev.bonrus.name_monet"));
    }

    public void button_Click(View view) {
        switch (view.getId()) {
            case R.id.edite_ok:
                Intent intent = new Intent();
                intent.putExtra("an.osintsev.bonrus.edite", t_edite.getText().toString());
                setResult(15, intent);
                finish();
                break;
            case R.id.edite_cancel:
                finish();
                break;
        }
    }
}
