// Stand-in for Google Sign-In's sign-in screen (com.google.android.gms.auth.api.signin.internal.SignInHubActivity):
// a minimal account picker. It lists the Google accounts of android.accounts.AccountManager and has a field to type an
// e-mail; the chosen one comes back as RESULT_OK with EXTRA_EMAIL (plus the sign-in Intent's extras). Back cancels.
package com.google.android.gms.auth.api.signin.internal;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SignInHubActivity extends Activity {
    /** Result extra: the e-mail of the chosen account. */
    public static final String EXTRA_EMAIL = "com.google.android.gms.auth.api.signin.EMAIL";
    /** Result extra (optional): the display name; the part of the e-mail before '@' when absent. */
    public static final String EXTRA_DISPLAY_NAME = "com.google.android.gms.auth.api.signin.DISPLAY_NAME";
    /** Sign-in Intent extra, copied into the result: the server client id of requestIdToken, or absent. */
    public static final String EXTRA_SERVER_CLIENT_ID = "com.google.android.gms.auth.api.signin.SERVER_CLIENT_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Выберите аккаунт");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(32, 32, 32, 32);

        Account[] accounts;
        try {
            accounts = AccountManager.get(this).getAccountsByType("com.google");
        } catch (SecurityException e) {
            accounts = new Account[0];
        }
        for (final Account account : accounts) {
            Button b = new Button(this);
            b.setText(account.name);
            b.setOnClickListener(v -> choose(account.name));
            root.addView(b);
        }

        TextView label = new TextView(this);
        label.setText("Или введите адрес электронной почты:");
        root.addView(label);
        final EditText email = new EditText(this);
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        email.setHint("name@example.com");
        root.addView(email);
        Button next = new Button(this);
        next.setText("Далее");
        next.setOnClickListener(v -> {
            String typed = email.getText().toString().trim();
            int at = typed.indexOf('@');
            if (at > 0 && at < typed.length() - 1) {
                choose(typed);
            } else {
                email.setError("Введите адрес электронной почты");
            }
        });
        root.addView(next);
        setContentView(root);
    }

    private void choose(String email) {
        Intent result = new Intent();
        if (getIntent().getExtras() != null) result.putExtras(getIntent().getExtras());
        setResult(RESULT_OK, result.putExtra(EXTRA_EMAIL, email));
        finish();
    }
}
