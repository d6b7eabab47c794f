/*
 * Edits a free-text comment received as an intent extra, showing each "(%*)" marker as a line
 * break and restoring the markers on save; the item name becomes the window title.
 */
package an.osintsev.bonrus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class AddCommentActivity extends Activity {


	TextView t_comment;
	private  String text_comment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		t_comment = (TextView) findViewById(R.id.e_comment);
		// This extra must be present, since replace is called on it directly.
		text_comment = getIntent().getStringExtra("an.osintsev.bonrus.comment");
		String nametilt = getIntent().getStringExtra("an.osintsev.bonrus.name_monet");
		t_comment.setText(text_comment.replace("(%*)", "\n"));
		setTitle(nametilt);

	}
	
	public void button_Click(View view) {
		Intent intent = new Intent();
		int id = view.getId();
		switch (id) {
		case R.id.com_cancel:
			finish();
			break;

		case R.id.com_ok:
			intent.putExtra("an.osintsev.bonrus.comment", t_comment.getText().toString().replace("\n", "(%*)"));
			// Result code 13 is sent instead of RESULT_OK, so the caller must test for 13; cancel
			// leaves the default cancelled result with no extras.
			setResult(13, intent);
			finish();
			break;


		}
	}

}
