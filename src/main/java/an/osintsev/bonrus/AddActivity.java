/*
 * Edits one collection entry: a count, an optional quality grade and a multi-line comment, all
 * received as intent extras and returned to the caller in a RESULT_OK intent when OK is pressed.
 * The count lives in kol_monet and is kept in step with the text field by afterTextChanged, the
 * key listener and the two arrow buttons, each of which also recolours the field. The grade is
 * changed in a child screen started for a result and read back in onActivityResult. Comments
 * travel with line breaks encoded as the marker "(%*)", decoded on entry and encoded again on
 * return.
 */
package an.osintsev.bonrus;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class AddActivity extends Activity implements TextWatcher {

	EditText nmon;
	TextView t_comment;
	TextView t_name;
	TextView t_q;
	ImageView iquality;
	private  String nametilt;
	/**
	 * Filled from the extra named "id" and passed to the detail screen as its id_monet; the extra
	 * named "id_monet" goes to the field id instead.
	 */
	private   int id_monet;
	private   int id_general;
	/**
	 * Holds the extra named "id_monet" and is sent back unchanged under that same key on OK, so
	 * the caller can tell which entry was edited.
	 */
	private   int id;
	/**
	 * Current count; -1 when the caller sends no count, 0 after the field is cleared.
	 */
	private   int kol_monet;
	private  String text_comment;
	private int quality;
	private  SharedPreferences sp;
	boolean b_quality = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		nmon = (EditText) findViewById(R.id.kolmonet);
		iquality = (ImageView) findViewById(R.id.iconQuality);
		t_comment = (TextView) findViewById(R.id.e_comment);
		t_name = (TextView) findViewById(R.id.textName);
		t_q = (TextView) findViewById(R.id.textQ);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		// When this preference is false, the grade icon and its label are hidden, but the received
		// grade is still returned unchanged on OK.
		b_quality = sp.getBoolean(getString(R.string.APP_PREFERENCES_QUALITY), true);
		kol_monet = getIntent().getIntExtra("an.osintsev.bonrus.kol_monet", -1);
		id = getIntent().getIntExtra("an.osintsev.bonrus.id_monet", -1);
		id_monet = getIntent().getIntExtra("an.osintsev.bonrus.id", -1);
		id_general = getIntent().getIntExtra("an.osintsev.bonrus.idgenral", -1);
		quality = getIntent().getIntExtra("an.osintsev.bonrus.quality", -1);
		text_comment = getIntent().getStringExtra("an.osintsev.bonrus.comment");
		nametilt = getIntent().getStringExtra("an.osintsev.bonrus.name_monet");
		
		t_name.setText(nametilt);
		// The comment extra must be present, because replace is called on it directly; a stored
		// "line1(%*)line2" is shown as two lines.
		t_comment.setText(text_comment.replace("(%*)", "\n"));
		if (b_quality) {
			switch (quality) {
				case 1:
					iquality.setImageResource(R.drawable.q_g);
					break;
				case 2:
					iquality.setImageResource(R.drawable.q_vg);
					break;
				case 3:
					iquality.setImageResource(R.drawable.q_f);
					break;
				case 4:
					iquality.setImageResource(R.drawable.q_vf);
					break;
				case 5:
					iquality.setImageResource(R.drawable.q_xf);
					break;
				case 6:
					iquality.setImageResource(R.drawable.q_unc);
					break;
				case 7:
					iquality.setImageResource(R.drawable.q_copy);
					break;
				default:
					iquality.setImageResource(R.drawable.q_zero);
					break;
			}
			iquality.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AddActivity.this, AddQualityActivity.class);
					intent.putExtra ("an.osintsev.bonrus.quality", quality);
					intent.putExtra ("an.osintsev.bonrus.name_monet", nametilt);
					// REQUEST_CODE_SET_QUALITY is handled in onActivityResult only when the result code is 10.
					startActivityForResult(intent, MyCode.REQUEST_CODE_SET_QUALITY);
				}
			});

		} else {
			iquality.setVisibility(View.GONE);
			t_q.setVisibility(View.GONE);
		}

		// The default digits-only listener accepts no minus sign or decimal point, so typed values
		// are never negative.
		DigitsKeyListener keyListener = DigitsKeyListener.getInstance();
		nmon.setKeyListener(keyListener);
		// The watcher is attached before setText, so the next line already runs afterTextChanged,
		// which parses the starting count back into kol_monet and colours the field.
		nmon.addTextChangedListener(this);
		nmon.setText(Integer.toString(kol_monet));
		nmon.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// By operator precedence the action check applies only to Enter, so key code 43 is
				// handled on both press and release, while Enter is handled only on press.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == 43)) {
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
							Toast.makeText(AddActivity.this, getResources().getString(R.string.msg_moneta), Toast.LENGTH_LONG).show();
						}
					}
					return true;
				}
				return false;
			}
		});
        
			ImageView left = (ImageView) findViewById(R.id.left);
			ImageView right = (ImageView) findViewById(R.id.right);
			// Exactly one check matches: above 1 gets one background, below 1 (including 0 and -1)
			// another, and exactly 1 a third.
			if (kol_monet > 1) {
				nmon.setBackgroundResource(R.drawable.buttonedit1);
			}
			if (kol_monet < 1) {
				nmon.setBackgroundResource(R.drawable.buttonedit2);
			}
			if (kol_monet == 1) {
				nmon.setBackgroundResource(R.drawable.buttonedit0);
			}
			right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// No upper limit is applied; the setText below also fires afterTextChanged,
					// which parses the same number again.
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
			left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The count is lowered only while positive, so the left button stops at 0, and
					// a starting -1 is left as it is.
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
	 * Cancel finishes without setResult, so the caller receives the default cancelled result with
	 * no extras.
	 */
	public void button_Click(View view) {
		Intent intent = new Intent();
		int id = view.getId();
		switch (id) {
		case R.id.cancel:
			finish();
			break;
		case R.id.ok:
			intent.putExtra("an.osintsev.bonrus.id_monet", this.id);
			// The outgoing count key has a dot before "monet", unlike the incoming "kol_monet"
			// key; the caller must read this exact name.
			intent.putExtra("an.osintsev.bonrus.kol.monet", kol_monet);
			intent.putExtra("an.osintsev.bonrus.quality", quality);
			// Line breaks go back to the marker, e.g. "a\nb" becomes "a(%*)b".
			intent.putExtra("an.osintsev.bonrus.comment", t_comment.getText().toString().replace("\n", "(%*)"));
			setResult(RESULT_OK, intent);
			finish();

			break;

		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}
	@Override
	public void afterTextChanged(Editable s) {
		// Cleared text counts as zero instead of keeping the old value, and gets the below-one
		// background.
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
				Toast.makeText(AddActivity.this, getResources().getString(R.string.msg_moneta), Toast.LENGTH_LONG).show();
			}
		} else {
			kol_monet = 0;
			nmon.setBackgroundResource(R.drawable.buttonedit2);
		}
	}

	public void info_Click(View view){
		// API 16 and later open the detail screen with both ids; older releases open the other
		// screen with id_monet only.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			Intent intent = new Intent(this, FullMonetActivity.class);
			intent.putExtra("an.osintsev.bonrus.id_monet", this.id_monet);
			intent.putExtra("an.osintsev.bonrus.id_general", this.id_general);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, OldFullMonetActivity.class);
			intent.putExtra("an.osintsev.bonrus.id_monet", this.id_monet);
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 10 from the grade screen is taken; any other code, including a cancel,
		// leaves the grade and icon unchanged.
		if (requestCode == MyCode.REQUEST_CODE_SET_QUALITY) {
			if (resultCode == 10) {
				if (data != null) {
					// The field is overwritten before the -1 check, so a reply without a grade
					// sets quality to -1 while the icon keeps its previous image.
					quality = data.getIntExtra("an.osintsev.bonrus.quality", -1);
					if (quality != -1) { //если -1 - значит quality не было
						switch (quality) {
							case 1: {
								iquality.setImageResource(R.drawable.q_g);
								break;
							}
							case 2: {
								iquality.setImageResource(R.drawable.q_vg);
								break;
							}
							case 3: {
								iquality.setImageResource(R.drawable.q_f);
								break;
							}
							case 4: {
								iquality.setImageResource(R.drawable.q_vf);
								break;
							}
							case 5: {
								iquality.setImageResource(R.drawable.q_xf);
								break;
							}
							case 6: {
								iquality.setImageResource(R.drawable.q_unc);
								break;
							}
							case 7: {
								iquality.setImageResource(R.drawable.q_copy);
								break;
							}
							default: {
								iquality.setImageResource(R.drawable.q_zero);
								break;
							}
						}
					}
				}
			}
		}
	}
}
