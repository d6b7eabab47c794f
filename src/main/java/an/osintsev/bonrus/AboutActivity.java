/*
 * Shows an about screen whose badge image reflects a stored boolean full-version flag, and whose
 * icons open web pages directly or through confirmation dialogs. onCreate reads the flag from a
 * private preferences file, hides the three social icons for any language resource other than one,
 * and turns the URL and email texts into links. The mozg field is shared by onCreate, onClickPro
 * and onActivityResult: onClickPro starts the upgrade screen only while the flag is false, and the
 * result handler reads the flag again so the badge is redrawn on return.
 */
package an.osintsev.bonrus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class AboutActivity extends Activity {
    TextView t_url;
    TextView t_email;
    TextView t_album;
    ImageView iconvk;
    ImageView icontelegramm;
    ImageView iconwhatsapp;
    ImageView version;
    private SharedPreferences mSettings;
    /**
     * Cached copy of the full-version flag; stays false until onCreate loads it, and is also false
     * when the preference was never written.
     */
    boolean mozg = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        // The file name and the flag key both come from string resources, so any screen that
        // writes the flag must use the same two resources for this screen to see it.
        mSettings = getSharedPreferences(getResources().getString(R.string.APP_PREFERENCES), MODE_PRIVATE);
        mozg = mSettings.getBoolean(getResources().getString(R.string.APP_PREFERENCES_TYPEMOZG), false);
        t_url = (TextView) findViewById(R.id.textURL);
        t_email = (TextView) findViewById(R.id.textEmail);
        iconvk = (ImageView) findViewById(R.id.iconvk);
        icontelegramm = (ImageView) findViewById(R.id.icontelegramm);
        iconwhatsapp = (ImageView) findViewById(R.id.iconwhatsapp);
        version = (ImageView) findViewById(R.id.pro);
        if (mozg) version.setImageResource(R.drawable.pro);
        else version.setImageResource(R.drawable.based);
        // Social links are shown only for the Russian locale
        if (!getResources().getString(R.string.lang).equals("name_ru")) {
            iconvk.setVisibility(View.GONE);
            icontelegramm.setVisibility(View.GONE);
            iconwhatsapp.setVisibility(View.GONE);
        }

        // Linkify scans the text already in each view, so the layout must supply it before this
        // point; web addresses become tappable in one view and email addresses in the other.
        Linkify.addLinks(t_url, Linkify.WEB_URLS);
        Linkify.addLinks(t_email, Linkify.EMAIL_ADDRESSES);
    }

    /**
     * Closes the screen, so any view wired to this handler acts as a back button.
     */
    public void onClick(View v) {
        finish();
    }
    public void onClickOsenka (View v){
        Intent i = new Intent(Intent.ACTION_VIEW);
        // The address is a string resource opened with ACTION_VIEW, so the system picks whichever
        // app handles it.
        i.setData(Uri.parse(AboutActivity.this.getResources().getString(R.string.htt)));
        startActivity(i);
    }
    public void ClickVk(View v){
        // The cancel button has no listener and only dismisses the dialog; the neutral button
        // opens the address in the vkgroup resource.
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyAlertDialog);
        builder.setTitle("Группа в ВК");
        builder.setMessage("Официальная группа приложения в ВК, предназначенная для оповещения выхода обновлений, новостей от Vendra");
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setNeutralButton("Перейти", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(getResources().getString(R.string.vkgroup)));
                startActivity(i);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    public void ClickApp(View v){
        // Unlike the three group icons, this opens its address at once, with no confirmation
        // dialog.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(getResources().getString(R.string.clickapp)));
        startActivity(i);
    }
    public void ClickTelegramm(View v){
        // Same two-button pattern as ClickVk, with the telegrammgroup resource as the target.
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyAlertDialog);
        builder.setTitle("Telegramm-канал");
        builder.setMessage("Официальный канал, предназначенный для оповещения выхода обновлений, новостей от Vendra");
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setNeutralButton("Перейти", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(getResources().getString(R.string.telegrammgroup)));
                startActivity(i);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    public void ClickWatsapp(View v){
        // This dialog has three buttons: cancel dismisses, neutral opens the whgroup address and
        // positive opens the whgrouprule address.
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyAlertDialog);
        builder.setTitle("Группа в WhatsApp");
        builder.setMessage("Группа в WhatsApp для общения пользователей.\nВНИМАНИЕ!!! Данная группа пердназначена для возврастной категории 18+!");
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setNeutralButton("Перейти", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(getResources().getString(R.string.whgroup)));
                startActivity(i);
            }
        });

        builder.setPositiveButton("Правила", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(getResources().getString(R.string.whgrouprule)));
                startActivity(i);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void onClickPro (View v){
        // When the flag is already true the tap does nothing, so the upgrade screen is not opened
        // for a full version.
        if (!mozg) {
            Intent intent = new Intent(this, FullVersion.class);
            // FullVersion_REQUEST_CODE must match the check in onActivityResult.
            startActivityForResult(intent, MyCode.FullVersion_REQUEST_CODE);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The flag is reread from preferences regardless of resultCode or data, so a cancelled
        // upgrade just redraws the same badge and a value stored by the called screen is picked
        // up.
        if (requestCode == MyCode.FullVersion_REQUEST_CODE){
            mozg = mSettings.getBoolean(getResources().getString(R.string.APP_PREFERENCES_TYPEMOZG), false);
            if (mozg) version.setImageResource(R.drawable.pro);
            else version.setImageResource(R.drawable.based);
        }
    }
}
