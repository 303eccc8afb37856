/*
 * Opens the web pages of the Settings tab and checks what their web view loads, using the shadow's
 * record of loadUrl calls and the client the screen set. Help loads under the test server's web
 * base with source and version in its query and the auth, source and device headers. Links under
 * that base open in a new screen, and a page the user moved to survives the screen becoming
 * visible again. Terms and privacy load fixed URLs, and a failed load shows an error view whose
 * button reloads.
 */
package cn.belrimex.app4parents.ui.web;

import static cn.belrimex.app4parents.testing.AppTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.account.Accounts;
import cn.belrimex.app4parents.ui.setting.SettingsFragment;
import cn.belrimex.app4parents.ui.setting.SettingsTest;

import java.util.Map;

import me.galrara.appcompat.SingleFragmentActivity;
import me.galrara.webkit.WebViewFragment;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The help, terms and privacy pages of the Settings tab in the app's web screen. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /**
     * The web screens host a WebViewFragment in fragment_container; any other fragment there
     * throws ClassCastException, and none throws NullPointerException.
     */
    private static WebView webView(FragmentActivity activity) {
        WebViewFragment fragment = (WebViewFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        return fragment.getWebView();
    }

    @Test
    public void opensHelpWithTheHeadersAndLinksUnderTheWebBaseInANewScreen() throws Exception {
        SettingsFragment settings = SettingsTest.openSettings();
        // Read before opening help so the Authorization header can be compared with the account's
        // own token.
        String token = Accounts.getAuthToken(app(), PHONE);
        // The web base ends in a slash; the URLs below are built on it and on nothing shorter.
        String web = server().baseUrl() + "/ParentAPI/";
        SettingsTest.click(settings, "help");
        AppWebViewActivity help = startNext(AppWebViewActivity.class);
        WebView helpView = webView(help);
        ShadowWebView shadow = shadowOf(helpView);
        // The query names the platform and the app version; the page fetched below is expected to
        // echo them.
        assertEquals(web + "v1/web/help?source=Android&version=4.5.1", shadow.getLastLoadedUrl());
        Map<String, String> headers = shadow.getLastAdditionalHttpHeaders();
        assertEquals(token, headers.get("Authorization"));
        assertEquals("Android", headers.get("Source"));
        // Only presence is checked, since the device id differs from run to run.
        assertFalse(headers.get("DeviceId").isEmpty());
        // The page the server gives for that URL names the source and version it was asked for.
        Request page = new Request.Builder().url(shadow.getLastLoadedUrl()).build();
        // A real, synchronous request to the test server; string() reads the whole body and closes
        // it.
        assertTrue(new OkHttpClient().newCall(page).execute().body().string().contains("Android 4.5.1"));

        // A link under the web base opens in a new web screen with the same headers; others stay.
        assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(helpView,
                server().baseUrl() + "/ParentAPIx/v1/web/help"));
        // For example "/ParentAPIx/v1/web/help" shares the text "/ParentAPI" but not
        // "/ParentAPI/", so the link above stays in this view (false) and this one is taken over
        // (true).
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(helpView, web + "v1/web/help#devices"));
        // Links open in a plain single-fragment screen, not another AppWebViewActivity, yet they
        // still carry the token.
        SingleFragmentActivity link = startNext(SingleFragmentActivity.class);
        ShadowWebView linked = shadowOf(webView(link));
        assertEquals(web + "v1/web/help#devices", linked.getLastLoadedUrl());
        assertEquals(token, linked.getLastAdditionalHttpHeaders().get("Authorization"));

        // A page the user went on to stays when the help screen becomes visible again.
        helpView.loadUrl("http://www.company.example/tos.html");
        // The fragment is found again because the visibility hints are set on it directly.
        WebViewFragment fragment = (WebViewFragment) help.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Hiding then showing the fragment mimics returning to the screen; if it reloaded help
        // then, the last loaded URL would change from the terms page.
        fragment.setUserVisibleHint(false);
        fragment.setUserVisibleHint(true);
        assertEquals("http://www.company.example/tos.html", shadow.getLastLoadedUrl());
    }

    @Test
    public void opensTheTermsAndThePrivacyPolicy() {
        SettingsFragment settings = SettingsTest.openSettings();
        // Keys and URLs are paired by index, so both arrays must keep the same order and length.
        String[] keys = {"tos", "privacy"};
        String[] urls = {"http://www.company.example/tos.html", "http://www.company.example/privacy.html"};
        for (int i = 0; i < keys.length; i++) {
            SettingsTest.click(settings, keys[i]);
            // Each click starts its own screen, taken here in order; the Source header is expected
            // even on pages outside the web base.
            Activity page = startNext(AppWebViewActivity.class);
            assertEquals(urls[i], shadowOf(webView((FragmentActivity) page)).getLastLoadedUrl());
            assertEquals("Android", shadowOf(webView((FragmentActivity) page)).getLastAdditionalHttpHeaders().get("Source"));
        }
    }

    @Test
    public void aPageThatFailsShowsTheErrorViewWhoseButtonReloads() {
        SettingsTest.click(SettingsTest.openSettings(), "help");
        AppWebViewActivity help = startNext(AppWebViewActivity.class);
        WebView view = webView(help);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // The URL help loaded is reused so each callback names the page that failed.
        String url = shadowOf(view).getLastLoadedUrl();
        // The host's WebView loads nothing: its client is told of a failed load as a device's would be.
        client.onPageStarted(view, url, null);
        // ERROR_HOST_LOOKUP is what a device reports when the host name can't be resolved.
        client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", url);
        // The callbacks come in the order started, error, committed visible; the error view is
        // expected once all three have run.
        client.onPageCommitVisible(view, url);
        View retry = help.findViewById(android.R.id.button1);
        // Waiting for a laid-out, shown button makes sure the error view really appeared before it
        // is clicked.
        idleUntil("error view", () -> retry.isShown() && retry.getWidth() > 0);
        retry.performClick();
        // getReloadInvocations counts calls to reload, so one click gives exactly one.
        assertEquals(1, shadowOf(view).getReloadInvocations());
    }
}
