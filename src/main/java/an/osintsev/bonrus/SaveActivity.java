/*
 * Asks the user for a spreadsheet file name and returns it to the calling activity. The result
 * carries the folder path and the name with ".xls" appended. When the auto-name preference is on,
 * the field is prefilled from the table name in the starting intent plus the current date. The
 * folder is built from the external storage root plus the Report directory and shown on screen.
 */
package an.osintsev.bonrus;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

public class SaveActivity extends Activity {
	EditText file;
	TextView textPath;
	private String path;
	final String DIR_SD = "Report";
	SharedPreferences sp;
	boolean auto = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.csv_save);
		//убираем клавиатуру при запуске
		getWindow().
		setSoftInputMode(WindowManager.LayoutParams.
		SOFT_INPUT_STATE_HIDDEN);	
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		auto = sp.getBoolean(getString(R.string.APP_PREFERENCES_AUTONAME),false);
		file = findViewById(R.id.e_file);
		textPath = findViewById(R.id.textPath);
		setTitle("Сохранение в Excel");
		//автоимя
		if (auto)
		{ 
			String name_table = getIntent().getStringExtra("an.osintsev.bonrus.Table.name");
			String  datefile;
			Calendar c = Calendar.getInstance(); 
			// Calendar.MONTH is zero-based, so 1 is added. With no zero padding, day 5 of month
			// index 2 yields "5_3_" followed by the year.
			String month = Integer.toString(c.get(Calendar.MONTH) + 1);
			datefile = c.get(Calendar.DATE) + "" + "_" 
				+ month + "_" + c.get(Calendar.YEAR);
			// If the intent has no table name the extra is null, and string concatenation turns it
			// into the text "null".
			file.setText(name_table + datefile);
		}
		

		path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
			+ DIR_SD;
		textPath.setText(path);
	}
	public void button_Click(View v) {
		Intent intent = new Intent();


		switch (v.getId()) {
			case R.id.oksave:
				String  e_file = file.getText().toString();
				// Only an exactly empty name is rejected: a toast is shown and the screen stays
				// open. A name of only spaces passes.
				if (!e_file.equals(""))
				{

					// The path is read back from the label rather than from the path field.
					intent.putExtra("an.osintsev.bonrus.path", textPath.getText().toString());
					intent.putExtra("an.osintsev.bonrus.file", e_file + ".xls");
					setResult(RESULT_OK, intent);
					finish();
				}
				else Toast.makeText(SaveActivity.this,"Задайте имя файла",Toast.LENGTH_LONG).show();
				break;
			case R.id.cancelsave:
				// Finishing without setResult leaves the caller with RESULT_CANCELED and no data.
				finish();
				break;
		}
	}
}
