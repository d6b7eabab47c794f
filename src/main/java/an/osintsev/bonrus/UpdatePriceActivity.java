/*
 * Rewrites the price column of the monets table from the raw price1 resource. onCreate reads one
 * float per line into my_price and starts load_base. Its background step opens the database
 * through ExternalDbOpenHelper, runs one update per price inside a transaction and closes
 * everything. The priceupdate flag is stored only when no throwable was caught. onPostExecute
 * finishes the activity either way. Toasts report the outcome from the UI thread.
 */
package an.osintsev.bonrus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class UpdatePriceActivity extends Activity {

    /**
     * Line i of price1 becomes the price of the row whose _id is i, counting from 0.
     */
    private ArrayList<Float> my_price;
    /**
     * The stored base location; 0 selects the two-argument helper constructor, and any other
     * value, including the -1 default, selects the three-argument one.
     */
    private int path = -1;
    private SQLiteDatabase database;
    private ExternalDbOpenHelper dbOpenHelper;
    private SharedPreferences mSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSettings = getSharedPreferences(getResources().getString(R.string.APP_PREFERENCES), Context.MODE_PRIVATE);
        path = mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH),-1);
        // читаем из файла построчно значение и передача в my_price
        my_price = new ArrayList<Float>();
        try{
            BufferedReader br = new BufferedReader(new InputStreamReader(this.getResources().openRawResource(R.raw.price1)));
            String s;
            while ((s = br.readLine()) != null) {
                // A line that does not parse as a float throws NumberFormatException, which
                // neither catch below handles, so it propagates out of onCreate.
                my_price.add(Float.parseFloat(s));
            }
            br.close();
        }catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, getResources().getString(R.string.errpriceupdate),Toast.LENGTH_LONG).show();
            finish();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The updates run off the UI thread while the dialog from onPreExecute stays on screen.
        new load_base().execute();
    }

    private class load_base extends AsyncTask<Void, Integer, Void> {

        ProgressDialog WaitingDialog;
        /**
         * Set in doInBackground when any throwable is caught, and read in onPostExecute, which
         * runs after it on the UI thread.
         */
        boolean failed = false;

        @Override
        protected void onPreExecute() {
            if ( WaitingDialog == null) {
                WaitingDialog = ProgressDialog.show(UpdatePriceActivity.this,
                        getResources().getString(R.string.updateprice), getResources().getString(R.string.createhead), true);
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            SharedPreferences.Editor mEditor = mSettings.edit();
            // priceupdate becomes 1 only after a successful update, so a failed one is offered
            // again.
            if (!failed) mEditor.putInt("priceupdate", 1).commit();
            // The null and isShowing checks keep dismiss from running on a dialog that is already
            // gone.
            if (WaitingDialog != null && WaitingDialog.isShowing()) {
                WaitingDialog.dismiss();
                WaitingDialog=null;
            }

            finish();
        }

        @Override
        protected Void doInBackground(Void... aVoid) {
            try{
                // A value of 0 opens the database with the helper's default location; any other
                // value uses the overload that also takes 0.
                if(path == 0){
                    dbOpenHelper = new ExternalDbOpenHelper(UpdatePriceActivity.this,getResources().getString(R.string.DB_NAME));
                }else{
                    dbOpenHelper = new ExternalDbOpenHelper(UpdatePriceActivity.this,getResources().getString(R.string.DB_NAME), 0);
                }
                database = dbOpenHelper.openDataBase();
                if (database != null) {
                    // Обновляем данные в одной транзакции
                    try {
                        // A single transaction means that if any statement throws, endTransaction
                        // rolls everything back, because setTransactionSuccessful was never
                        // reached.
                        database.beginTransaction();
                        String insert_string_one, insert_string_to;
                        for (int i = 0; i < my_price.size(); i++) {
                            insert_string_one = ("update monets set price=");
                            insert_string_to = (" WHERE _id=");
                            // For example, a price of 12.5 at i=3 builds "update monets set
                            // price=12.5 WHERE _id=3".
                            String update = insert_string_one + Float.toString(my_price.get(i)) + insert_string_to
                                    + Integer.toString(i);
                            database.execSQL(update);
                            // Progress counts the rows done, but onProgressUpdate is not
                            // overridden, so the indeterminate dialog does not show it.
                            publishProgress(i + 1);
                        }
                        database.setTransactionSuccessful();
                    } finally {
                        // The finally block closes the database and helper whether the updates
                        // succeed or throw, and an exception still reaches the outer catch
                        // afterwards.
                        database.endTransaction();
                        if (database != null)
                            database.close();
                        if (dbOpenHelper != null)
                            dbOpenHelper.close();


                    }
                }
            }catch (Throwable t) {
                final Throwable e = t;
                // Toasts must be shown on the UI thread, so the message is posted there, using the
                // final copy e inside the inner class.
                UpdatePriceActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(UpdatePriceActivity.this, getString(R.string.msg_Show) + e.toString(), Toast.LENGTH_LONG).show();
                    }
                });
                failed = true;
                return null;
            }
            // Reached whenever no throwable was caught in the block above.
            UpdatePriceActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(UpdatePriceActivity.this, R.string.msg_updateprice, Toast.LENGTH_LONG).show();
                }
            });
            return null;
        }
    }
}
