/*
 * Checks screens that mostly show bundled HTML: the articles list and an article page, the manual,
 * the about screen, and the backup request made when leaving the home screen with Back. WebView
 * pages are not rendered; each test reads the URL Robolectric records as last loaded and opens
 * that asset to see it exists. The article test then sets the full-version preference and opens
 * the same page again to see the banner hidden.
 */
package an.osintsev.bonrus;

import static an.osintsev.bonrus.HomeDriver.*;
import static an.osintsev.bonrus.DrawerFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.Scanner;

/** Jobs 8, 16 (request) and 17: articles, manual, about, backup on Back. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    static String asset(Activity a, String url) throws Exception {
        assertTrue(url, url.startsWith("file:///android_asset/"));
        try (InputStream in = a.getAssets().open(url.substring("file:///android_asset/".length()))) {
            // The \A delimiter makes Scanner return the entire stream as one token.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    static String loaded(Activity a, int webView) {
        // Robolectric records the URL passed to the WebView; nothing is rendered.
        return shadowOf((WebView) a.findViewById(webView)).getLastLoadedUrl();
    }

    @Test
    public void articleLoadsItsPageWithBannerUnlessFull() throws Exception {
        MainActivity main = startMain();
        tap(main, "Статьи");
        Book_Main list = open(Book_Main.class, shadowOf(main).getNextStartedActivity());
        ListView lv = list.findViewById(R.id.gvMain);
        assertEquals(5, lv.getAdapter().getCount());
        // Clicks the first of the five articles.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        Intent started = shadowOf(list).getNextStartedActivity();
        BookActivity page = open(BookActivity.class, started);
        assertEquals("file:///android_asset/page/4/4.html", loaded(page, R.id.picview));
        // Proves the asset exists and holds markup, not only that its URL was loaded.
        assertTrue(asset(page, loaded(page, R.id.picview)).contains("<"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.adViewWeb).getVisibility());

        // Marks the full version as bought; the same intent is reused so only this flag differs.
        prefs(main).edit()
                .putBoolean(main.getString(R.string.APP_PREFERENCES_TYPEMOZG), true).commit();
        page = open(BookActivity.class, started);
        assertEquals(View.GONE, page.findViewById(R.id.adViewWeb).getVisibility());
    }

    @Test
    public void manualLoadsItsPage() throws Exception {
        MainActivity main = startMain();
        // The drawer's manual item starts ManualActivity; its intent builds the activity.
        ManualActivity manual = open(ManualActivity.class, drawer(main, R.id.manual).intent);
        assertEquals("file:///android_asset/manual/manual.html", loaded(manual, R.id.manualview));
        assertTrue(asset(manual, loaded(manual, R.id.manualview)).contains("Руководство пользователя"));
    }

    @Test
    public void aboutLinksAndBadge() {
        MainActivity main = startMain();
        AboutActivity about = open(AboutActivity.class, drawer(main, R.id.mhelp).intent);
        ImageView badge = about.findViewById(R.id.pro);
        // Checks which drawable resource the badge was created from.
        assertEquals(R.drawable.based, shadowOf(badge.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, about.findViewById(R.id.iconvk).getVisibility()); // lang is name_ru

        // The rating link opens a plain ACTION_VIEW on the URL in R.string.htt.
        first(about.getWindow().getDecorView(), TextView.class, "Оценить приложение").performClick();
        Intent link = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse(about.getString(R.string.htt)), link.getData());

        badge.performClick();
        // The badge must start FullVersion for result with request code 10013.
        started(about, FullVersion.class, 10013);
    }

    @Test
    public void backFromMainRequestsBackup() {
        MainActivity main = startMain();
        assertEquals(0, shadowOf(new BackupManager(main)).getDataChangedCount());
        main.onBackPressed();
        // One Back raises the backup request count from 0 to exactly 1 and finishes main.
        assertEquals(1, shadowOf(new BackupManager(main)).getDataChangedCount());
        assertTrue(main.isFinishing());
    }
}
