/*
 * Drives GoogleSignInActivity under Robolectric through sign-in, contact choice and sign-out, and
 * checks both the screen and the user's Collector record on the server. Each button that starts
 * another activity for result is handled the same way: the started intent is taken, that activity
 * is built from it and used, and HomeDriver.back returns its result to the sign-in screen. Server
 * writes land asynchronously, so each one is polled with waitFor. The Collector record is always
 * looked up by the UID of the user signed in at that moment, so the checks only hold until
 * sign-out.
 */
package an.osintsev.bonrus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.firebase.auth.FirebaseAuth;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static an.osintsev.bonrus.HomeDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 14: sign-in through GoogleSignInActivity against the Parse server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OnlineSignInTest {

    @Test
    public void signInShowsTheUserSendsTheContactChoiceAndRecordsTheOnlineTime() throws Exception {
        Context c = Online.start();
        // setup() runs create, start and resume, so the signed-out layout (sign-in visible,
        // sign-out gone) is checked before any click.
        GoogleSignInActivity a = Robolectric.buildActivity(GoogleSignInActivity.class).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.signin_in).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.signin_out).getVisibility());

        // "Войти через Google": the account picker of the sign-in stand-in, where the user types an e-mail.
        final String email = "ivan" + Online.NONCE + "@example.com";
        a.findViewById(R.id.signin_in).performClick();
        // The picker must have been started for result with MyCode.RC_SIGN_IN; its intent is then
        // reused to build the picker itself.
        Intent pick = started(a, SignInHubActivity.class, MyCode.RC_SIGN_IN);
        SignInHubActivity hub = Robolectric.buildActivity(SignInHubActivity.class, pick).setup().get();
        View root = hub.findViewById(android.R.id.content);
        first(root, EditText.class, null).setText(email);
        first(root, Button.class, "Далее").performClick();
        // Without handing the picker's outcome back to a, the sign-in never completes and the
        // waits below time out.
        back(a, pick, hub);

        TextView name = a.findViewById(R.id.signin_name);
        // The expected display name is the part of the e-mail before "@".
        waitFor("the user's name", () -> name.getText().toString().equals("ivan" + Online.NONCE));
        assertEquals(email, ((TextView) a.findViewById(R.id.signin_email)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.signin_out).getVisibility());
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        JSONObject where = new JSONObject().put("UID", uid);
        // Waits both for exactly one row with this UID and for its online field, because the row
        // can appear before online is written.
        waitFor("the user's record", () -> Online.find("Collector", where).length() == 1
                && Online.find("Collector", where).getJSONObject(0).has("online"));
        JSONObject user = Online.find("Collector", where).getJSONObject(0);
        assertEquals(email, user.getString("email"));
        // online is a date object whose iso field holds an ISO-8601 instant; Instant.parse needs
        // the UTC form ending in Z.
        String online = user.getJSONObject("online").getString("iso");
        // The stored time must be under 60000 ms, one minute, before now, so a stale or default
        // timestamp fails; the timestamp itself is the failure message.
        assertTrue(online, System.currentTimeMillis() - java.time.Instant.parse(online).toEpochMilli() < 60000);

        // "Как со мной связаться": ChoseType's row 3 is kept and sent with the user's details.
        a.findViewById(R.id.signin_type).performClick();
        // Tapping signin_type starts ChoseType for result; this call takes that start off the
        // queue so it can be built from its intent.
        Intent chose = shadowOf(a).getNextStartedActivityForResult().intent;
        ChoseType ct = Robolectric.buildActivity(ChoseType.class, chose).setup().get();
        ListView list = ct.findViewById(R.id.gvMain);
        // Builds row 3's view and clicks it with position 3 and id 3, i.e. the fourth entry.
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        back(a, chose, ct);
        // The shown text is the fourth ListSetType entry, so this index must stay equal to the
        // clicked position.
        String phone = c.getResources().getStringArray(R.array.ListSetType)[3];
        assertTrue(Online.text(root(a)).contains(phone));
        // The server keeps the choice as its index 3, not as the text shown.
        waitFor("the contact choice on the server",
                () -> Online.find("Collector", where).getJSONObject(0).getInt("contact") == 3);

        // "Выйти"
        a.findViewById(R.id.signin_out).performClick();
        // Sign-out clears FirebaseAuth's current user at once, so no wait is needed here.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(View.VISIBLE, a.findViewById(R.id.signin_in).getVisibility());
    }

    /**
     * Returns the content view, so Online.text can collect every text the activity shows.
     */
    static View root(Activity a) {
        return a.findViewById(android.R.id.content);
    }
}
