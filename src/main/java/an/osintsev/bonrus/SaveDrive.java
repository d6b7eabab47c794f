/*
 * Backs up the coin table "monets" to a file on Google Drive and restores it from one, after the
 * user signs in with Google. The buttons stay disabled until sign-in succeeds and builds the Drive
 * helper that every later Drive call needs. Saving reads all rows on a background task, joins them
 * into delimited text and uploads it. Restoring opens a picked file, parses it into fields shared
 * with a background task, and that task updates the rows in one transaction while driving the
 * progress bar. An older four-lines-per-record format and a newer one-line-per-record format have
 * separate pickers and parsers.
 */
package an.osintsev.bonrus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Scanner;

public class SaveDrive extends Activity {
	/**
	 * Null until sign-in succeeds; every picker, open and upload step checks it first and
	 * otherwise does nothing.
	 */
	private DriveServiceHelper mDriveServiceHelper;

	private SharedPreferences mSettings;

	private SQLiteDatabase database;

	private ExternalDbOpenHelper dbOpenHelper;

	ProgressBar myProgressBar;
	int myProgress = 0;

	private Button Load;

	private Button Save;

	private Button NewLoad;

	private static final JsonFactory JSON_FACTORY = JacksonFactory.getDefaultInstance();
	
	final String NEW_FILENAME = "bonrus.bup";
	final String OLD_TYPE = "bonrus/db";
	final String NEW_TYPE = "bonrus/bup";

	/**
	 * Holds the records of the newer format. It is filled by copydataout before an upload and by
	 * the new-format parser before a restore, and read by the tasks after them.
	 */
	private ArrayList<BackupMonet> my_backup = new ArrayList<BackupMonet>();

	/**
	 * Parallel lists for the old format, one entry per record by index; their sizes may differ
	 * when the file ends inside a record.
	 */
	private ArrayList<Integer> my_count;
	private ArrayList<Integer> my_quality;
	private ArrayList<String> my_comment;
	private ArrayList<String> my_price;
	
	/**
	 * Read once in onCreate; 0 picks the two-argument ExternalDbOpenHelper constructor and any
	 * other value, including the default -1, picks the one that also passes 0.
	 */
	private int path= -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.savedrop);
		
		mSettings = getSharedPreferences(getResources().getString(R.string.APP_PREFERENCES), MODE_PRIVATE);
		path = mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH), -1);
		
		setTitle("Google Drive");
		
		myProgressBar = findViewById(R.id.progressSave);
		myProgressBar.setVisibility(View.GONE);
		Load = findViewById(R.id.butSaveDrop);
		Save = findViewById(R.id.butLoadDrop);
		NewLoad = findViewById(R.id.butLoadOld);
		// Kept disabled so that no Drive action can start before handleSignInResult has created
		// the helper.
		Load.setEnabled(false);
		Save.setEnabled(false);
		NewLoad.setEnabled(false);
		requestSignIn();
	}

	private void requestSignIn() {
		GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestEmail()
				.requestScopes(new Scope(DriveScopes.DRIVE_FILE))
				.build();

		GoogleSignInClient client = GoogleSignIn.getClient(this, signInOptions);
		startActivityForResult(client.getSignInIntent(), MyCode.RC_SIGN_IN);

	}

	private void handleSignInResult(Intent result) {
		// On success this enables the buttons and builds a Drive client limited to the DRIVE_FILE
		// scope for the chosen account. On failure the error is shown and the buttons stay
		// disabled.
		GoogleSignIn.getSignedInAccountFromIntent(result)
				.addOnSuccessListener(googleAccount -> {
					Load.setEnabled(true);
					Save.setEnabled(true);
					NewLoad.setEnabled(true);

					GoogleAccountCredential credential = GoogleAccountCredential
						.usingOAuth2(this, Collections.singleton(DriveScopes.DRIVE_FILE));
					credential.setSelectedAccount(googleAccount.getAccount());
					Drive googleDriveService =
						new Drive.Builder(
							AndroidHttp.newCompatibleTransport(),
							JSON_FACTORY,
							credential)
							.setApplicationName(getResources().getString(R.string.app_name))
							.build();
					mDriveServiceHelper = new DriveServiceHelper(googleDriveService);
				})
				.addOnFailureListener(exception -> MyCode.alert(exception.toString(),this));

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		// Request codes: RC_SIGN_IN sign-in, REQUEST_CODE_OPENDRIVE old-format picker,
		// REQUEST_CODE_OPENDRIVE_NEW new-format picker. A cancelled result or a missing Uri is
		// ignored without a message.
		switch (requestCode) {
			case MyCode.RC_SIGN_IN:
				if(resultCode == RESULT_OK){
					if (resultData != null) {
						handleSignInResult(resultData);
					}
				}
				break;

			case MyCode.REQUEST_CODE_OPENDRIVE:
				if(resultCode == RESULT_OK){
					if (resultData != null) {
						Uri uri = resultData.getData();
						if (uri != null) {
							openFileFromFilePicker(uri);
						}
					}
				}
				break;
			case MyCode.REQUEST_CODE_OPENDRIVE_NEW:
				if(resultCode == RESULT_OK) {
					if (resultData != null) {
						Uri uri = resultData.getData();
						if (uri != null) {
							openFileFromFilePickerNew(uri);
						}
					}
				}
				break;
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, resultData);
	}

	/**
	 * Asks for confirmation, then opens the picker filtered to the old type; answering no does
	 * nothing.
	 */
	public void onClickLoad(View view){
			new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.backup))
				.setMessage(getResources().getString(R.string.tLoadDrop))
				.setNegativeButton(android.R.string.no, null)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openFilePicker();
					}
				}).create().show();
	}

	/**
	 * Same confirmation as onClickLoad, but the picker is filtered to the new type and its result
	 * goes through openFileFromFilePickerNew.
	 */
	public void onClickNewLoad(View view){
		new AlertDialog.Builder(this)
			.setTitle(getResources().getString(R.string.backup))
			.setMessage(getResources().getString(R.string.tLoadDrop))
			.setNegativeButton(android.R.string.no, null)
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					openFilePickerNew();
				}
			}).create().show();
	}

	private void openFilePicker() {
		if (mDriveServiceHelper != null) {
			startActivityForResult(mDriveServiceHelper.createFilePickerIntent(OLD_TYPE),MyCode.REQUEST_CODE_OPENDRIVE);
		}
	}

	private void openFilePickerNew() {
		if (mDriveServiceHelper != null) {
			startActivityForResult(mDriveServiceHelper.createFilePickerIntent(NEW_TYPE),MyCode.REQUEST_CODE_OPENDRIVE_NEW);
		}
	}

	private void openFileFromFilePicker(Uri uri) {

		if (mDriveServiceHelper != null) {
			mDriveServiceHelper.openFileUsingStorageAccessFramework(getContentResolver(), uri)
					.addOnSuccessListener(nameAndContent -> {
						// Fresh lists for each opened file, so records from an earlier file never
						// mix in.
						my_count = new ArrayList<>();
						my_quality = new ArrayList<>();
						my_comment = new ArrayList<>();
						my_price = new ArrayList<>();


						String name = nameAndContent.first;
						String content = nameAndContent.second;

						// old format: four lines per record (count, quality, comment, price)
						Scanner scanner = new Scanner(content);
						int j = 0;
						try {
							while (scanner.hasNextLine()) {
								String line = scanner.nextLine();
								// Count and quality lines must be integers; parseInt throws
								// otherwise, the error is shown and no restore starts. Ten lines
								// give counts 3, qualities 3, comments 2 and prices 2.
								switch (j % 4) {
									case 0:
										my_count.add(Integer.parseInt(line));
										break;
									case 1:
										my_quality.add(Integer.parseInt(line));
										break;
									case 2:
										my_comment.add(line);
										break;
									case 3:
										my_price.add(line);
										break;
								}
								j++;
							}
						} catch (NumberFormatException e) {
							MyCode.alert(e.toString(), this);
							return;
						}
						// Runs only when every count and quality line parsed; the task reads the
						// four lists built above.
						new SaveDrive.load_drive().execute();

					})
					.addOnFailureListener(exception ->
							MyCode.alert(exception.toString(), this));
		}
	}

	private void openFileFromFilePickerNew(Uri uri) {

		if (mDriveServiceHelper != null) {
			mDriveServiceHelper.openFileUsingStorageAccessFramework(getContentResolver(), uri)
					.addOnSuccessListener(nameAndContent -> {
						// Cleared first so that this file's records replace any left from an
						// earlier save or restore.
						my_backup.clear();
						String name = nameAndContent.first;
						String content = nameAndContent.second;

						Scanner scanner = new Scanner(content);
						String delimeter = getString(R.string.delimeter);
						while (scanner.hasNextLine()) {
							// String.split drops trailing empty parts, so the saved line
							// "5d3ddd0d" with delimiter d gives "5", "3", "", "", "0": five
							// fields, the empty comment and price kept.
							String[] temp = scanner.nextLine().split(delimeter);
							BackupMonet backupmonet = new BackupMonet();
							// Fields missing from a short line keep whatever a new BackupMonet
							// starts with, and fields past the fifth are ignored; a count, quality
							// or raznovid that is not an integer becomes 0 instead of stopping the
							// restore.
							for (int i = 0; i < temp.length; i++) {
								if (i == 0) {
									try {
										backupmonet.my_count = Integer.parseInt(temp[i]);
									} catch (Throwable t) {
										backupmonet.my_count = 0;
									}
								}
								if (i == 1) {
									try {
										backupmonet.my_quality = Integer.parseInt(temp[i]);
									} catch (Throwable t) {
										backupmonet.my_quality = 0;
									}
								}
								if (i == 2) {
									try {
										backupmonet.my_comment = temp[i];
									} catch (Throwable t) {
										backupmonet.my_comment = "";
									}
								}
								if (i == 3) {
									try {
										backupmonet.my_price = temp[i];
									} catch (Throwable t) {
										backupmonet.my_price = "";
									}
								}
								if (i == 4) {
									try {
										backupmonet.my_raznovid = Integer.parseInt(temp[i]);
									} catch (Throwable t) {
										backupmonet.my_raznovid = 0;
									}
								}
							}
							// Every line, even a blank one, adds a record, so the record index
							// matches the line number from 0.
							my_backup.add(backupmonet);
						}
						// Starts the restore even when the file was empty; the task then updates
						// nothing.
						new SaveDrive.load_drive_new().execute();

					})
					.addOnFailureListener(exception ->
							MyCode.alert(exception.toString(), this));
		}
	}


	/**
	 * No confirmation here; the rows are read in the background and the upload happens in
	 * onPostExecute.
	 */
	public void onClickSave(View view) {
		new SaveDrive.save_drive().execute();
	}

	/**
	 * Runs on the background thread of save_drive and replaces my_backup with every monets row. A
	 * null comment or own price becomes "", and an empty or non-numeric myhttp becomes raznovid 0.
	 * When reading fails, my_backup is left empty, so nothing is uploaded.
	 */
	void copydataout() {
		try {

			if (path == 0)
				dbOpenHelper = new ExternalDbOpenHelper(SaveDrive.this,
					getResources().getString(R.string.DB_NAME));
			else
				dbOpenHelper = new ExternalDbOpenHelper(SaveDrive.this,
					getResources().getString(R.string.DB_NAME), 0);

			database = dbOpenHelper.openDataBase();
			if (database != null) {
				my_backup.clear();
				// Ascending _id order fixes each record's position, which the restore tasks use as
				// the _id to update.
				Cursor cursor = database.rawQuery("SELECT value,quality,coment,myprice,myhttp from monets ORDER BY _id ASC",null);

				while (cursor.moveToNext()) {
					BackupMonet backupmonet = new BackupMonet();
					backupmonet.my_count = cursor.getInt(cursor.getColumnIndex("value"));
					backupmonet.my_quality = cursor.getInt(cursor.getColumnIndex("quality"));
					String mycoment = cursor.getString(cursor.getColumnIndex("coment"));
					if (mycoment != null) {
						backupmonet.my_comment = mycoment;
					} else
						backupmonet.my_comment = "";
					String myprice = cursor.getString(cursor.getColumnIndex("myprice"));
					backupmonet.my_price = myprice != null ? myprice : "";
					// myhttp is stored as text; null, empty or non-numeric values all become
					// raznovid 0, so "12" gives 12 and "abc" gives 0.
					String raznY = cursor.getString(cursor.getColumnIndex("myhttp"));
					if (raznY == null) {
						raznY = "";
					}
					Integer temp = 0;
					if (!raznY.equals("")) {
						try {
							temp = Integer.parseInt(raznY);
						} catch (Throwable t) {
							temp = 0;
						}
					}
					if (temp != null)
						backupmonet.my_raznovid = temp;
					else
						backupmonet.my_raznovid = 0;

					my_backup.add(backupmonet);
				}
				cursor.close();

			}
		} catch (final Throwable t) {
			// Partly read rows are dropped so that an incomplete backup is never uploaded.
			my_backup.clear();
			try {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(SaveDrive.this, getString(R.string.msg_Show) + t.toString(), Toast.LENGTH_LONG).show();
					}
				});
			} finally {
				CloseDB();
			}
		}

		// Also reached after the failure path, which has already closed; the second call does
		// nothing because CloseDB nulls both fields.
		CloseDB();
	}

	/**
	 * Closes the database before its helper and nulls each one, so calling it again is harmless.
	 */
	public void CloseDB() {
		if (database != null) {
			database.close();
			database = null;
		}
		if (dbOpenHelper != null) {
			dbOpenHelper.close();
			dbOpenHelper = null;
		}
	}

	/**
	 * onPreExecute shows a spinner, doInBackground fills my_backup through copydataout, and
	 * onPostExecute builds the text and starts the upload.
	 */
	private class save_drive extends AsyncTask<Void, Void, Void> {

		ProgressDialog WaitingDialog;

		@Override
		protected void onPreExecute() {
			WaitingDialog = ProgressDialog.show(SaveDrive.this,
					SaveDrive.this.getResources().getString(R.string.savehead),
					SaveDrive.this.getResources().getString(R.string.createbody), true);
		}

		@Override
		protected void onPostExecute(Void result) {
			// Without a signed-in helper nothing is uploaded, but the spinner is still dismissed
			// below.
			if (mDriveServiceHelper != null) {
				if (mDriveServiceHelper != null) {
					StringBuilder temp = new StringBuilder();
					String delimeter = getString(R.string.delimeter);
					// An empty my_backup, after a failed read or an empty table, shows the Drive
					// error toast instead of uploading.
					if (my_backup.size() > 0) {
						for (int i = 0; i < my_backup.size(); i++) {
							// Each record is five fields, each followed by the delimiter, then
							// CRLF: count 5, quality 3, empty comment and price, and raznovid 0
							// give "5d3ddd0d\r\n" with delimiter d.
							temp.append(Integer.toString(my_backup.get(i).my_count) + delimeter);
							temp.append(Integer.toString(my_backup.get(i).my_quality) + delimeter);
							temp.append(my_backup.get(i).my_comment + delimeter);
							temp.append(my_backup.get(i).my_price + delimeter);
							temp.append(Integer.toString(my_backup.get(i).my_raznovid) + delimeter);
							temp.append("\r\n");
						}

						// The upload is asynchronous; success shows an alert and failure a toast,
						// both after the spinner has been closed.
						mDriveServiceHelper.createsaveFile(NEW_FILENAME, temp.toString(), NEW_TYPE)
								.addOnSuccessListener(fileId -> MyCode.alert(getResources().getString(R.string.msg_save2),SaveDrive.this))
								.addOnFailureListener(e -> Toast.makeText(SaveDrive.this, getResources().getString(R.string.msg_errordrive), Toast.LENGTH_LONG).show());

					} else
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(SaveDrive.this, R.string.msg_errordrive, Toast.LENGTH_LONG).show();
							}
						});
				}
			}

			// Dismissed right after the upload starts, not when it finishes.
			if (WaitingDialog != null && WaitingDialog.isShowing()) {
				WaitingDialog.dismiss();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			copydataout();
			return null;
		}
	}

	private class load_drive_new extends AsyncTask<Void, Integer, Void> {

		@Override
		protected void onPreExecute() {
			myProgressBar.setVisibility(View.VISIBLE);// делаем  progressBar видимым
			myProgress = 0;// инициализируем
			// The maximum is the record count, so the bar fills as each record is written.
			myProgressBar.setMax(my_backup.size());
		}

		@Override
		protected void onPostExecute(Void result) {
			myProgressBar.setVisibility(View.GONE);// делаем  progressBar невидимым
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Opens the same database that copydataout reads, chosen by path.
				if (path == 0)
					dbOpenHelper = new ExternalDbOpenHelper(SaveDrive.this,
						getResources().getString(R.string.DB_NAME));
				else
					dbOpenHelper = new ExternalDbOpenHelper(SaveDrive.this,
						getResources().getString(R.string.DB_NAME), 0);

				database = dbOpenHelper.openDataBase();
				if (database != null) {
					try {
						// All updates share one transaction: if any execSQL throws,
						// setTransactionSuccessful is skipped, endTransaction rolls every row
						// back, and the catch below shows the error.
						database.beginTransaction();
							String strSQL;
							for (int i = 0; i < my_backup.size(); i++) {
								// Record i updates the row whose _id is i, so the first record
								// goes to _id 0; the counts and raznovid are joined in as numbers
								// and the comment and price are bound as arguments.
								strSQL = "update monets set value="
										+ Integer.toString(my_backup.get(i).my_count)
										+ ", quality="
										+ Integer.toString(my_backup.get(i).my_quality)
										+ ", myhttp="
										+ Integer.toString(my_backup.get(i).my_raznovid)
										+ ", coment=?, myprice=? WHERE _id=" + Integer.toString(i);
								database.execSQL(strSQL, new Object[]{my_backup.get(i).my_comment, my_backup.get(i).my_price});
								// Reports i + 1, so after the last record the progress equals the
								// maximum set in onPreExecute.
								publishProgress(i + 1);
							}
						database.setTransactionSuccessful();
					} finally {
						database.endTransaction();
						CloseDB();
					}
				}
			} catch (final Throwable t) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(SaveDrive.this, getString(R.string.msg_Show) + t.toString(), Toast.LENGTH_LONG).show();
					}
				});
				// Nothing was restored, so no loaded message.
				return null;
			}

			// Also reached when openDataBase returned null and no row was touched.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(SaveDrive.this, R.string.msg_load, Toast.LENGTH_LONG).show();
				}
			});
			return null;
		}

		@Override
		protected void onProgressUpdate(final Integer... progress) {
			super.onProgressUpdate(progress);
			myProgressBar.setProgress(progress[0]);// изменяем значение
		}
	}

	/**
	 * Restores the old format from the four lists; the column set is chosen from their sizes and
	 * is the same for every record.
	 */
	private class load_drive extends AsyncTask<Void, Integer, Void> {

		@Override
		protected void onPreExecute() {
			myProgressBar.setVisibility(View.VISIBLE);// делаем  progressBar видимым
			myProgress = 0;// инициализируем
			// The bar counts records by the count list, which is never shorter than the other
			// three.
			myProgressBar.setMax(my_count.size());
		}

		@Override
		protected void onPostExecute(Void result) {
			myProgressBar.setVisibility(View.GONE);// делаем  progressBar невидимым
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				if(path == 0)
					dbOpenHelper = new ExternalDbOpenHelper(SaveDrive.this,
						getResources().getString(R.string.DB_NAME));
				else
					dbOpenHelper = new ExternalDbOpenHelper(SaveDrive.this,
						getResources().getString(R.string.DB_NAME), 0);

				database = dbOpenHelper.openDataBase();
				if (database != null) {
					try {
						database.beginTransaction();
						String strSQL;
						Object[] args;
						for (int i = 0; i < my_count.size(); i++) {
							// update only the columns present in the file
							if (my_count.size() != my_quality.size()) {
								strSQL = "update monets set value="
										+ Integer.toString(my_count.get(i))
										+ " WHERE _id=" + Integer.toString(i);
								args = new Object[0];
							} else if (my_count.size() != my_comment.size()) {
								strSQL = "update monets set value="
										+ Integer.toString(my_count.get(i))
										+ ", quality="
										+ Integer.toString(my_quality.get(i))
										+ " WHERE _id=" + Integer.toString(i);
								args = new Object[0];
							} else if (my_count.size() != my_price.size()) {
								strSQL = "update monets set value="
										+ Integer.toString(my_count.get(i))
										+ ", quality="
										+ Integer.toString(my_quality.get(i))
										+ ", coment=? WHERE _id=" + Integer.toString(i);
								args = new Object[]{my_comment.get(i)};
							} else {

								strSQL = "update monets set value="
										+ Integer.toString(my_count.get(i))
										+ ", quality="
										+ Integer.toString(my_quality.get(i))
										+ ", coment=?, myprice=? WHERE _id=" + Integer.toString(i);
								args = new Object[]{my_comment.get(i), my_price.get(i)};
							}

							// An empty args array leaves the statement with no placeholders to
							// bind, which the first two branches rely on.
							database.execSQL(strSQL, args);

							publishProgress(i + 1);

						}
						database.setTransactionSuccessful();
					} finally {
						database.endTransaction();
						CloseDB();
					}
				}
			} catch (final Throwable t) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(SaveDrive.this, getString(R.string.msg_Show) + t.toString(), Toast.LENGTH_LONG).show();
					}
				});
				// Nothing was restored, so no loaded message.
				return null;
			}

			// Shown whenever no exception was thrown, including when the database could not be
			// opened.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(SaveDrive.this, R.string.msg_load, Toast.LENGTH_LONG).show();
				}
			});
			return null;
		}

		@Override
		protected void onProgressUpdate(final Integer... progress) {
			super.onProgressUpdate(progress);
			myProgressBar.setProgress(progress[0]);// изменяем значение
		}
	}
}
