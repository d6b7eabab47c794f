/*
 * Checks the full-version purchase screen from the home screen through to the stored paid flag.
 * openAndBuy() taps the home tile, builds the started FullVersion screen, waits for its buy
 * button, checks the about link and taps buy. The tests differ in what the purchase answers:
 * nothing paid by default, paid once PaidStore is installed. The third test installs a package the
 * app rejects, so the tile leads to BuyActivity instead. Each test ends by checking the preference
 * flag and whether a new home screen shows the pro title.
 */
package an.osintsev.bonrus;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.PaidStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FullVersionTest {
    /**
     * Resets PaidStore after every test so a paid answer from one test never carries into the
     * next.
     */
    @After
    public void unpaid() {
        PaidStore.uninstall();
    }

    private FullVersion openAndBuy(MainActivity home) {
        HomeDriver.tap(home, "Полная версия");
        // FullVersion is expected to be started for a result with request code 10013.
        Intent i = HomeDriver.started(home, FullVersion.class, 10013);
        FullVersion fv = Robolectric.buildActivity(FullVersion.class, i).setup().get();
        Button buy = fv.findViewById(R.id.full_buy);
        // The buy button is enabled only once the offer has loaded, so tapping earlier would do
        // nothing.
        HomeDriver.waitFor("the offer", buy::isEnabled);
        // what the full version holds
        assertTrue(fv.findViewById(R.id.full_about).performClick());
        assertEquals(AboutFull.class.getName(), HomeDriver.last(fv));
        assertTrue(buy.performClick());
        HomeDriver.idle();
        return fv;
    }

    @Test
    public void purchaseDoesNotGoThroughAndAppStaysUnpaid() {
        MainActivity home = HomeDriver.start();
        FullVersion fv = openAndBuy(home);
        String status = ((TextView) fv.findViewById(R.id.full_status)).getText().toString();
        assertTrue(status, status.contains("Полная версия не активирована"));
        assertFalse(fv.isFinishing());
        assertFalse(HomeDriver.prefs(fv).getBoolean(fv.getString(R.string.APP_PREFERENCES_TYPEMOZG), false));

        // The screen does not finish by itself here, and back() requires a finishing screen, so it
        // is finished by hand.
        fv.finish();
        HomeDriver.back(home, new Intent(home, FullVersion.class), fv);
        // Finishing without setting a result gives RESULT_CANCELED, which leaves home unchanged.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(fv).getResultCode());
        assertFalse(HomeDriver.pro(home));
        assertTrue(HomeDriver.tile(home, "Полная версия") >= 0);
        // a new start is still unpaid
        assertFalse(HomeDriver.pro(HomeDriver.start()));
    }

    @Test
    public void paidAnswerStoresFlagAndHomeShowsPro() {
        // The purchase answer is paid from here on, so the screen finishes by itself with
        // RESULT_OK.
        PaidStore.install();
        MainActivity home = HomeDriver.start();
        FullVersion fv = openAndBuy(home);
        assertTrue(fv.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(fv).getResultCode());
        assertTrue(HomeDriver.prefs(fv).getBoolean(fv.getString(R.string.APP_PREFERENCES_TYPEMOZG), false));

        HomeDriver.back(home, new Intent(home, FullVersion.class), fv);
        assertTrue(HomeDriver.pro(home));
        // With the pro title both purchase tiles, the full one and the one-day one, are gone.
        assertEquals(-1, HomeDriver.tile(home, "Полная версия"));
        assertEquals(-1, HomeDriver.tile(home, "Полная версия на день"));
        // A section tile now opens its screen directly, here the РСФСР list.
        HomeDriver.tap(home, "РСФСР");
        assertEquals(Regular_rsfsr.class.getName(), HomeDriver.last(home));
    }

    @Test
    public void purchaseFakingAppLeadsToBuyActivityWhichUnlocksNothing() {
        // Installing this package makes the full-version tile show a toast and start BuyActivity
        // with request code 13 instead of the purchase screen.
        PackageInfo faker = new PackageInfo();
        faker.packageName = "cc.madkite.freedom";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(faker);
        MainActivity home = HomeDriver.start();
        HomeDriver.tap(home, "Полная версия");
        assertEquals("Google Play is not supported!", ShadowToast.getTextOfLatestToast());
        Intent i = HomeDriver.started(home, BuyActivity.class, 13);
        BuyActivity buy = Robolectric.buildActivity(BuyActivity.class, i).setup().get();

        // The two buttons only start a mail intent and a web page; neither changes the paid flag.
        assertTrue(buy.findViewById(R.id.buy_mail).performClick());
        Intent mail = shadowOf(buy).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:buy@bonrus.example", mail.getDataString());
        assertTrue(buy.findViewById(R.id.buy_site).performClick());
        Intent page = shadowOf(buy).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://bonrus.example/buy", page.getDataString());

        assertFalse(HomeDriver.prefs(buy).getBoolean(buy.getString(R.string.APP_PREFERENCES_TYPEMOZG), false));
        assertFalse(HomeDriver.pro(HomeDriver.start()));
    }
}
