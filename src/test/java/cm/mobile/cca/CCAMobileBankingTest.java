/*
 * Runs the CCAMobileBanking activity under Robolectric and checks its launch address, secure
 * window, fallback to a no-connection page, lock page on backgrounding and Cordova settings. Each
 * test first calls start, which sets the default locale, builds the activity, optionally cuts the
 * network before setup, and keeps the web view found by id 100.
 */
package cm.mobile.cca;

import static android.view.WindowManager.LayoutParams.FLAG_SECURE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.webkit.WebView;
import java.util.Locale;
import org.apache.cordova.Config;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CCAMobileBankingTest {
    private static final String LAUNCH = "http://localhost:8080/";
    private static final String NO_CONNECTION = "file:///android_asset/www/noConnection_";
    private ActivityController<CCAMobileBanking> controller;
    private CCAMobileBanking app;
    private WebView view;

    private void start(Locale locale, boolean online) {
        Locale.setDefault(locale);
        controller = Robolectric.buildActivity(CCAMobileBanking.class);
        app = controller.get();
        // The network is cut before setup so the activity already sees no connection while it is
        // being created.
        if (!online) {
            offline();
        }
        controller.setup();
        view = app.findViewById(100);
    }

    private void offline() {
        // A null active network makes the connectivity manager report no connection.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    @Test
    public void startsOnlineOnTheLaunchAddressInASecureWindow() {
        start(Locale.FRENCH, true);
        assertEquals(LAUNCH, view.getUrl());
        // Masking with FLAG_SECURE leaves only that bit, so this passes only if the window is
        // marked secure.
        assertEquals(FLAG_SECURE, app.getWindow().getAttributes().flags & FLAG_SECURE);
    }

    @Test
    public void aFailedPageShowsTheNoConnectionPage() {
        start(Locale.ENGLISH, true);
        app.onReceivedError(-2, "host lookup", LAUNCH + "comptes.ebk");
        // The error page carries the launch address in from, not the failed page, and English
        // selects the en page.
        assertEquals(NO_CONNECTION + "en.html?from=" + LAUNCH, view.getUrl());
    }

    @Test
    public void goingToTheBackgroundShowsTheLockPageOnlyOnServerPagesOnline() {
        start(Locale.FRENCH, true);
        app.loadUrl(LAUNCH + "comptes.ebk");
        // A pause followed by a resume on a server page while online replaces that page with the
        // lock page.
        controller.pause().resume();
        assertEquals(LAUNCH + "verrouillage.ebk", view.getUrl());
        // These pages must stay put after a pause and resume; endsWith fits both server pages and
        // the file page, which is loaded as given.
        for (String page : new String[] {"index.ebk", "deverrouillage.ebk", NO_CONNECTION + "fr.html"}) {
            app.loadUrl(page.startsWith("file") ? page : LAUNCH + page);
            controller.pause().resume();
            assertTrue(view.getUrl().endsWith(page));
        }
        app.loadUrl(LAUNCH + "comptes.ebk");
        // With the network cut, a pause leaves the current page in place.
        offline();
        controller.pause();
        assertEquals(LAUNCH + "comptes.ebk", view.getUrl());
    }

    @Test
    public void initSetsTheErrorPageTheUserAgentAndTheLoadingMessageInTheDeviceLanguage() {
        start(Locale.FRENCH, true);
        assertEquals(NO_CONNECTION + "fr.html?from=" + LAUNCH, Config.getErrorUrl());
        // The expected agent is "phonegap" put in front of a fresh WebView's default agent.
        assertEquals("phonegap" + new WebView(app).getSettings().getUserAgentString(),
                view.getSettings().getUserAgentString());
        assertEquals("CCA Mobile Banking, Démarrage...", Config.getPreferences().getString("LoadingDialog", ""));
        // Starting again with a new locale rebuilds the activity, and the loading message follows
        // that locale.
        start(Locale.ENGLISH, true);
        assertEquals("CCA Mobile Banking, Starting...", Config.getPreferences().getString("LoadingDialog", ""));
    }

    @Test
    public void startsOfflineOnTheNoConnectionPageInEnglishOrElseFrench() throws Exception {
        for (Locale locale : new Locale[] {Locale.ENGLISH, Locale.FRENCH, Locale.GERMAN}) {
            start(locale, false);
            // Any locale other than English, German here, falls back to the French page.
            String page = locale == Locale.ENGLISH ? "en.html" : "fr.html";
            assertEquals(NO_CONNECTION + page + "?from=" + LAUNCH, view.getUrl());
            // open throws if the asset is missing, which fails the test.
            app.getAssets().open("www/noConnection_" + page).close();
            // false means the client does not intercept the launch address and lets the web view
            // load it.
            assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, LAUNCH));
        }
    }
}
