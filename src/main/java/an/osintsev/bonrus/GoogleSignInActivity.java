/*
 * Builds a Google sign-in client that requests an ID token and e-mail, and takes the current
 * Firebase user to set up the screen. A Google account returned under RC_SIGN_IN is exchanged for
 * a Firebase credential; on success SetUser sends the profile to a Parse Cloud function and, only
 * when that succeeds, UpdateOnline records the time. A contact type returned by ChoseType is
 * stored in the preferences, then shown and re-sent. The preferences file is shared with
 * MainActivity and FullVersion through R.string.APP_PREFERENCES.
 */
package an.osintsev.bonrus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Drawer item "autorisation" (MainActivity). Signed out: signs in with Google, then with Firebase
 * Auth (request MyCode.RC_SIGN_IN). Signed in: shows the user (name, e-mail, photo), sends the
 * user's details to the cloud and records the online time (MyCode.UpdateOnline), offers sign-out.
 * ChoseType picks how other collectors may contact the user (kept in the app's preferences and
 * sent with the details); RuleActivity shows the rules of the online collection.
 */
public class GoogleSignInActivity extends Activity {
    /**
     * Stores the position returned by ChoseType, used as an index into R.array.ListSetType; absent
     * means 0.
     */
    static final String APP_PREFERENCES_CONTACT = "contacttype";
    private FirebaseAuth mAuth;
    private GoogleSignInClient mGoogleSignInClient;
    private SharedPreferences mSettings;
    private ImageView imgFoto;
    private TextView txtName, txtEmail, txtContact;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signin_google);
        setTitle("Авторизация");
        mSettings = getSharedPreferences(getResources().getString(R.string.APP_PREFERENCES), Context.MODE_PRIVATE);
        imgFoto = findViewById(R.id.signin_foto);
        txtName = findViewById(R.id.signin_name);
        txtEmail = findViewById(R.id.signin_email);
        txtContact = findViewById(R.id.signin_contact);

        // requestIdToken with the web client id makes the signed-in account carry the ID token
        // that firebaseAuthWithGoogle turns into a Firebase credential.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        mAuth = FirebaseAuth.getInstance();
        FirebaseUser user = mAuth.getCurrentUser();
        // A user already signed in only has the online time recorded; the profile is sent again
        // only after a new sign-in or a contact change.
        updateUI(user);
        if (user != null) UpdateOnline(user);
    }

    public void ClickSignIn(View view) {
        startActivityForResult(mGoogleSignInClient.getSignInIntent(), MyCode.RC_SIGN_IN);
    }

    public void ClickSignOut(View view) {
        // Both the Firebase and the Google sessions are ended; updateUI(null) shows the signed-out
        // state right away, without waiting for them.
        mAuth.signOut();
        mGoogleSignInClient.signOut();
        MyCode.SetDisplayImg("");
        updateUI(null);
    }

    public void ClickContact(View view) {
        startActivityForResult(new Intent(this, ChoseType.class), MyCode.CHANGEPROFILE_REQUEST_CODE);
    }

    public void ClickRule(View view) {
        startActivity(new Intent(this, RuleActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MyCode.RC_SIGN_IN) {
            // getResult throws ApiException when sign-in failed or was cancelled, and its status
            // code is shown in the toast.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                firebaseAuthWithGoogle(task.getResult(ApiException.class));
            } catch (ApiException e) {
                Toast.makeText(this, "Вход не выполнен (" + e.getStatusCode() + ")", Toast.LENGTH_LONG).show();
            }
        }
        // data is read only when ChoseType returned RESULT_OK; a missing position extra stores 0.
        if (requestCode == MyCode.CHANGEPROFILE_REQUEST_CODE && resultCode == RESULT_OK) {
            SharedPreferences.Editor editor = mSettings.edit();
            editor.putInt(APP_PREFERENCES_CONTACT, data.getIntExtra("an.osintsev.bonrus.position", 0));
            // apply writes to disk later, but the new value can be read at once, so updateUI and
            // SetUser below already see it.
            editor.apply();
            updateUI(mAuth.getCurrentUser());
            // Signed-in users get their profile re-sent, so the cloud record holds the new contact
            // type.
            if (mAuth.getCurrentUser() != null) SetUser(mAuth.getCurrentUser());
        }
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        // Passing the activity ties the listener to its lifecycle, so the callback is dropped if
        // the activity stops before sign-in completes.
        mAuth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    updateUI(mAuth.getCurrentUser());
                    SetUser(mAuth.getCurrentUser());
                } else {
                    Toast.makeText(GoogleSignInActivity.this, "Ошибка авторизации", Toast.LENGTH_LONG).show();
                    updateUI(null);
                }
            }
        });
    }

    // The user's details go to the cloud first; the online time is recorded after them.
    private void SetUser(final FirebaseUser user) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("UID", user.getUid());
        // A null name or e-mail is sent as an empty string.
        params.put("name", user.getDisplayName() == null ? "" : user.getDisplayName());
        params.put("email", user.getEmail() == null ? "" : user.getEmail());
        params.put("foto", MyCode.GetDisplayImg(user));
        params.put("country", Locale.getDefault().getDisplayCountry());
        params.put("contact", mSettings.getInt(APP_PREFERENCES_CONTACT, 0));
        params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));
        // On an error the message is shown in an alert and UpdateOnline is skipped, so the online
        // time is recorded only after the profile is accepted.
        ParseCloud.callFunctionInBackground(getString(R.string.SetUser), params, new FunctionCallback<Map<String, Object>>() {
            public void done(Map<String, Object> map, ParseException e) {
                if (e != null) MyCode.alert(e.getMessage(), GoogleSignInActivity.this);
                else UpdateOnline(user);
            }
        });
    }

    private void UpdateOnline(FirebaseUser user) {
        try {
            // The ParseException caught here is shown as a toast and does not stop the screen.
            MyCode.UpdateOnline(user.getUid(), this);
        } catch (ParseException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void updateUI(FirebaseUser user) {
        String[] contact = getResources().getStringArray(R.array.ListSetType);
        int c = mSettings.getInt(APP_PREFERENCES_CONTACT, 0);
        // A stored index outside the array, e.g. 7 when the array has 4 entries, falls back to
        // entry 0.
        txtContact.setText("Связь со мной: " + contact[(c >= 0 && c < contact.length) ? c : 0]);
        if (user != null) {
            txtName.setText(user.getDisplayName());
            txtEmail.setText(user.getEmail());
            LoadFoto(MyCode.GetDisplayImg(user), imgFoto);
            findViewById(R.id.signin_in).setVisibility(View.GONE);
            findViewById(R.id.signin_out).setVisibility(View.VISIBLE);
        } else {
            txtName.setText("Вы не вошли в аккаунт");
            txtEmail.setText("Войдите, чтобы делиться коллекцией и видеть, кто ищет и продаёт банкноты");
            imgFoto.setImageResource(R.drawable.type_google);
            findViewById(R.id.signin_in).setVisibility(View.VISIBLE);
            findViewById(R.id.signin_out).setVisibility(View.GONE);
        }
    }

    /** Loads a user's photo from its address in the background; a failed load keeps the icon. */
    static void LoadFoto(final String url, final ImageView view) {
        // The tag is set before the empty check so that a slower load started earlier for the same
        // view fails the tag test in onPostExecute: with loads of A then B, A's bitmap arrives
        // while the tag is B and is dropped.
        view.setTag(url);
        if (url == null || url.equals("")) return;
        // The thread pool executor lets several photo loads run at once instead of one after
        // another.
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                try {
                    InputStream in = new URL(url).openStream();
                    Bitmap b = BitmapFactory.decodeStream(in);
                    in.close();
                    return b;
                } catch (Throwable e) {
                    // Any failure, including a malformed address or a failed read, returns null,
                    // so the view keeps its current image.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap b) {
                if (b != null && url.equals(view.getTag())) view.setImageBitmap(b);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
