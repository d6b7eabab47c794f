/*
 * Tests FullMonetActivity's want and buy buttons against records on the server. The first test
 * writes another collector's details and a want record through SetUser and SetFond, then opens
 * WantActivity from the want button and waits until its list shows that collector. The second
 * publishes the signed-in user's offer from WantBuyActivity, waits for it in the list, and returns
 * to FullMonetActivity to see the buy count grow by one. Server idMonet values are the local _id
 * plus 400000, and NONCE keeps names and comments unique per run.
 */
package an.osintsev.bonrus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 15: FullMonetActivity's want and buy screens against the Parse server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OnlineWantTest {

    /** A banknote with a catalogue price; returns {_id, price × valuecurrnecy}. */
    private static int[] banknote(Context c, SQLiteDatabase db) {
        // price is text, so both '0' and '' are excluded; raritet=1 and the lowest _id give one
        // fixed priced banknote.
        Cursor k = db.rawQuery("select _id, price from monets where raritet=1 and price!='0' and price!='' order by _id limit 1", null);
        k.moveToFirst();
        // The price is scaled and rounded to an int; a price "12.5" with a valuecurrnecy of 2
        // gives 25.
        int[] r = {k.getInt(0), Math.round(Float.parseFloat(k.getString(1)) * c.getResources().getInteger(R.integer.valuecurrnecy))};
        k.close();
        return r;
    }

    /** The rows a list shows, as text, once it shows one containing what. */
    private static String rows(final ListView list, final String what) throws Exception {
        final StringBuilder sb = new StringBuilder();
        HomeDriver.waitFor("a row with " + what, () -> {
            // Cleared on every poll, so the text returned is only what the last, successful poll
            // saw.
            sb.setLength(0);
            // getView with a null convertView builds a fresh view for every row.
            for (int i = 0; i < list.getAdapter().getCount(); i++) sb.append(Online.text(list.getAdapter().getView(i, null, list)));
            return sb.toString().contains(what);
        });
        return sb.toString();
    }

    @Test
    public void wantListShowsAnotherUsersRecord() throws Exception {
        Context c = Online.start();
        Online.signIn(c, "anna", "Анна");
        SQLiteDatabase db = Online.catalogue(c);
        int id = banknote(c, db)[0];
        db.close();
        // another collector: details (contact by phone) and "ищу" for this banknote
        String other = "other" + Online.NONCE;
        // contact 3 is expected to be shown as the fourth ListSetType entry.
        Online.call(c, R.string.SetUser, Online.map("UID", other, "name", "Семён " + Online.NONCE,
                "email", other + "@example.com", "country", "Россия", "contact", 3, "foto", ""));
        // have 0 and want 1 put this record on the banknote's want list.
        Online.call(c, R.string.SetFond, Online.map("UID", other, "idMonet", id + 400000, "NameMonet", "", "Pic", "",
                "Price", 100f, "Razdel", "", "YearMint", "", "nnmonet", 0, "CollectionCount", 1, "have", 0, "want", 1));

        FullMonetActivity full = Online.full(id);
        int want = Online.count(full, R.id.butwant);
        // Other want records for this banknote may exist on the server, so only a lower bound is
        // checked.
        assertTrue(want >= 1);
        full.findViewById(R.id.butwant).performClick();
        // The want button must start WantActivity with request code 10017 and carry the server id
        // of the banknote.
        Intent started = HomeDriver.started(full, WantActivity.class, 10017);
        assertEquals(id + 400000, started.getIntExtra("an.osintsev.bonrus.id_monet", 0));
        WantActivity w = Robolectric.buildActivity(WantActivity.class, started).setup().get();
        // Waits until the other collector's name shows up, since the list loads asynchronously.
        String shown = rows((ListView) w.findViewById(R.id.want_list), "Семён " + Online.NONCE);
        assertTrue(shown, shown.contains(other + "@example.com"));
        assertTrue(shown, shown.contains("Россия"));
        assertTrue(shown, shown.contains(c.getResources().getStringArray(R.array.ListSetType)[3]));

        w.finish();
        // Finishing WantActivity sets RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(w).getResultCode());
    }

    @Test
    public void publishingAnOfferRaisesTheBuyCount() throws Exception {
        Context c = Online.start();
        Online.signIn(c, "vera", "Вера");
        SQLiteDatabase db = Online.catalogue(c);
        int[] b = banknote(c, db);
        // value=1 marks the banknote as held and quality=4 is expected to show as spinner position
        // 4 and as "VF" in the offer row.
        db.execSQL("update monets set value=1, quality=4 where _id=?", new Object[]{b[0]});
        db.close();

        FullMonetActivity full = Online.full(b[0]);
        // The buy count before publishing, for the final comparison.
        int before = Online.count(full, R.id.butbyimonet);
        full.findViewById(R.id.butbyimonet).performClick();
        Intent started = HomeDriver.started(full, WantBuyActivity.class, 10019);
        WantBuyActivity w = Robolectric.buildActivity(WantBuyActivity.class, started).setup().get();
        // price and quality prefilled from FullMonetActivity's extras
        assertEquals(Integer.toString(b[1]), ((EditText) w.findViewById(R.id.buy_price)).getText().toString());
        assertEquals(4, ((Spinner) w.findViewById(R.id.buy_quality)).getSelectedItemPosition());
        ((EditText) w.findViewById(R.id.buy_comment)).setText("торг " + Online.NONCE);
        w.findViewById(R.id.buy_publish).performClick();
        // The offer appears after a server round trip, so the list is polled for the unique
        // comment.
        String shown = rows((ListView) w.findViewById(R.id.want_list), "торг " + Online.NONCE);
        assertTrue(shown, shown.contains("Вера " + Online.NONCE));
        assertTrue(shown, shown.contains("Цена: " + b[1] + ", состояние: VF"));

        w.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(w).getResultCode());
        // Returning the result to FullMonetActivity is what refreshes its counts.
        HomeDriver.back(full, started, w);
        final android.widget.Button buy = full.findViewById(R.id.butbyimonet);
        // The button text ends in the count in brackets, for example "(5)" after 4.
        HomeDriver.waitFor("the buy count", () -> buy.getText().toString().endsWith("(" + (before + 1) + ")"));
    }
}
