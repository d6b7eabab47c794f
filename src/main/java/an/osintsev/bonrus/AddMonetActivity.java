/*
 * Lets the user pick a count of coins, starting from the count passed in the launching intent, and
 * returns it to the caller when confirmed. The count lives in kol_monet and can change three ways:
 * typing into the digits-only field, tapping the left and right arrow images, or pressing Enter.
 * Each change is mirrored into the field, and the field's background switches between three
 * drawables for more than one, exactly one, and less than one. Each setText triggers
 * afterTextChanged, which re-parses the field, so the field and kol_monet stay in step whichever
 * path changed them.
 */
package an.osintsev.bonrus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

public class AddMonetActivity extends Activity implements TextWatcher {
  /**
   * Current count; it is -1 when the intent carries no count, and the left arrow never takes it
   * below 0.
   */
  private int kol_monet;
  EditText nmon;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.addmonet);
    getWindow().setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    nmon = (EditText) findViewById(R.id.kolmonet);
    // This only filters typed input; setText below can still show a negative value such as -1.
    nmon.setKeyListener(DigitsKeyListener.getInstance());
    // The watcher is registered before the first setText, so that call already runs
    // afterTextChanged and sets the starting background.
    nmon.addTextChangedListener(this);
    kol_monet = getIntent().getIntExtra("an.osintsev.bonrus.kol_monet", -1);
    setTitle(getIntent().getStringExtra("an.osintsev.bonrus.name_monet"));
    nmon.setText(Integer.toString(kol_monet));
    nmon.setOnKeyListener(new View.OnKeyListener() {
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Consumes Enter on key-down, and key code 43 on any action; re-reading the field here
        // repeats what afterTextChanged already did.
        if (((event.getAction() == KeyEvent.ACTION_DOWN)
            && (keyCode == KeyEvent.KEYCODE_ENTER)) || keyCode == 43) {
          if (!nmon.getText().toString().equals("")) {
            try {
              kol_monet = Integer.parseInt(nmon.getText().toString());
              if (kol_monet > 1) {
                nmon.setBackgroundResource(R.drawable.buttonedit1);
              }
              if (kol_monet < 1) {
                nmon.setBackgroundResource(R.drawable.buttonedit2);
              }
              if (kol_monet == 1) {
                nmon.setBackgroundResource(R.drawable.buttonedit0);
              }
            } catch (Throwable t) {
              Toast.makeText(AddMonetActivity.this,
                  getResources().getString(R.string.msg_moneta),
                  Toast.LENGTH_LONG).show();
            }
          }
          return true;
        }
        return false;
      }
    });
    ImageView bt_monet_left = (ImageView) findViewById(R.id.left);
    ImageView bt_monet_right = (ImageView) findViewById(R.id.right);
    // Background for the starting count; afterTextChanged has already chosen the same one.
    if (kol_monet > 1) {
      nmon.setBackgroundResource(R.drawable.buttonedit1);
    }
    if (kol_monet < 1) {
      nmon.setBackgroundResource(R.drawable.buttonedit2);
    }
    if (kol_monet == 1) {
      nmon.setBackgroundResource(R.drawable.buttonedit0);
    }

    bt_monet_right.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {

        // No upper bound here; from a starting -1, one press gives 0 and the below-one background.
        kol_monet++;
        nmon.setText(Integer.toString(kol_monet));
        if (kol_monet > 1) {
          nmon.setBackgroundResource(R.drawable.buttonedit1);
        }
        if (kol_monet < 1) {
          nmon.setBackgroundResource(R.drawable.buttonedit2);
        }
        if (kol_monet == 1) {
          nmon.setBackgroundResource(R.drawable.buttonedit0);
        }
      }
    });
    bt_monet_left.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // The guard stops the arrow at 0, so a starting -1 is left unchanged by this button.
        if (kol_monet > 0) {
          kol_monet--;
          nmon.setText(Integer.toString(kol_monet));
          if (kol_monet > 1) {
            nmon.setBackgroundResource(R.drawable.buttonedit1);
          }
          if (kol_monet < 1) {
            nmon.setBackgroundResource(R.drawable.buttonedit2);
          }
          if (kol_monet == 1) {
            nmon.setBackgroundResource(R.drawable.buttonedit0);
          }

        }
      }
    });

  }

  /**
   * Dispatches on the clicked view's id. OK returns kol_monet under the extra key shown with
   * RESULT_OK; Cancel finishes without setResult, so the caller receives RESULT_CANCELED.
   */
  public void button_Click(View v) {

    Intent intent = new Intent();
    switch (v.getId()) {
      case R.id.ok:
        intent.putExtra("an.osintsev.bonrus.kol.monet", kol_monet);
        setResult(RESULT_OK, intent);
        finish();
        break;
      case R.id.cancel:
        finish();
        break;
    }
  }

  @Override
  public void afterTextChanged(Editable s) {
    // An empty field counts as 0 and gets the below-one background.
    if (!nmon.getText().toString().equals("")) {
      try {
        kol_monet = Integer.parseInt(nmon.getText().toString());
        if (kol_monet > 1) {
          nmon.setBackgroundResource(R.drawable.buttonedit1);
        }
        if (kol_monet < 1) {
          nmon.setBackgroundResource(R.drawable.buttonedit2);
        }
        if (kol_monet == 1) {
          nmon.setBackgroundResource(R.drawable.buttonedit0);
        }
      } catch (Throwable t) {
        // Reached when the digits overflow int, for example 3000000000; kol_monet keeps its last
        // value and the background stays as it was.
        Toast.makeText(AddMonetActivity.this,
            getResources().getString(R.string.msg_moneta), Toast.LENGTH_LONG)
            .show();
      }
    } else {
      kol_monet = 0;
      nmon.setBackgroundResource(R.drawable.buttonedit2);
    }
  }

  /**
   * Left empty because only afterTextChanged is needed.
   */
  @Override
  public void beforeTextChanged(CharSequence s, int start, int count,
      int after) {

  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {

  }
}
