/*
 * Checks the web-view screens: that each loads the URL and title it is given, and that the
 * web-view client of the legal page reroutes mail, phone and PDF links. Screens are built either
 * directly from an intent made by page or by following the intent another screen started, as in
 * the terms opened from sign-up and the automatic web login that ends on the map. Link handling is
 * tested by calling shouldOverrideUrlLoading on the client Robolectric recorded and then reading
 * the last started activity or loaded URL.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import bubble.dan.R;
import via.rider.activities.support.SupportCenterWebViewActivity;
import via.rider.refactoring.activity.MapActivityNew;
import via.rider.repository.CityRepository;
import via.rider.testing.BackendRule;
import via.rider.testing.Device;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivitiesTest {
    @Rule public BackendRule server = new BackendRule();

    /**
     * Builds an intent for the given web-view screen with the URL extra and a fixed title of
     * "Help", the two extras these screens read.
     */
    private static Intent page(Class<?> screen, String url) {
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", url)
                .putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", "Help");
    }

    @Test
    public void theTermsOpenFromSignUpAndTheirMailAndPdfLinksAreHandled() {
        // The terms URL is taken from rider configuration, so it is set before the home screen
        // runs.
        server.backend.riders.riderConfiguration.put("termsOfUseLink", "https://legal.example/terms.html");
        Device.started(Robolectric.buildActivity(HomeActivity.class).setup().get(), LoginActivity.class);
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        signUp.findViewById(R.id.btnTermsOfUse).performClick();

        LegalAgreementsWebViewActivity terms = Robolectric.buildActivity(LegalAgreementsWebViewActivity.class,
                Device.started(signUp, LegalAgreementsWebViewActivity.class)).setup().get();
        WebView webView = terms.findViewById(R.id.webview);
        assertEquals("Terms of use", ((TextView) terms.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("https://legal.example/terms.html", shadowOf(webView).getLastLoadedUrl());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Returning true means the client handled the link itself; for mailto it must start an
        // ACTION_SEND intent whose first recipient is the address before the query.
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:help@example.com?subject=Terms"));
        Intent mail = shadowOf(terms).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("help@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://legal.example/annex.pdf"));
        // A PDF link is not opened directly but loaded inside the Google Docs viewer, with the PDF
        // URL appended after "url=".
        assertEquals("https://docs.google.com/gview?embedded=true&url=https://legal.example/annex.pdf", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aPhoneLinkWithoutADialerKeepsTheTermsOpenAndAPdfKeepsItsOwnQuery() {
        LegalAgreementsWebViewActivity terms = Robolectric.buildActivity(LegalAgreementsWebViewActivity.class,
                page(LegalAgreementsWebViewActivity.class, "https://legal.example/terms.html")).setup().get();
        WebView webView = terms.findViewById(R.id.webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // With checkActivities on, Robolectric throws when no installed activity matches a started
        // intent, which stands in for a device with no dialer; the tel link must still be handled
        // without the screen failing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:+15550001234"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://legal.example/annex.pdf?v=2&lang=en"));
        // The PDF's own query must be URL-encoded so it does not merge with the viewer's
        // parameters: "?v=2&lang=en" becomes "%3Fv%3D2%26lang%3Den".
        assertEquals("https://docs.google.com/gview?embedded=true&url=https://legal.example/annex.pdf%3Fv%3D2%26lang%3Den", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aFullScreenPageHasNoToolbarAndTheSupportCentreClosesFromItsHomeButton() {
        WebFullScreenActivity full = Robolectric.buildActivity(WebFullScreenActivity.class, page(WebFullScreenActivity.class, "https://help.example/")).setup().get();
        assertEquals(View.GONE, full.findViewById(R.id.toolbar).getVisibility());
        assertEquals("https://help.example/", shadowOf((WebView) full.findViewById(R.id.webview)).getLastLoadedUrl());

        SupportCenterWebViewActivity support = Robolectric.buildActivity(SupportCenterWebViewActivity.class,
                page(SupportCenterWebViewActivity.class, "https://help.example/faq")).setup().get();
        // Simulates the toolbar home button; the support screen must respond by finishing.
        support.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(support.isFinishing());
    }

    @Test
    public void anAutomaticWebLoginReachesTheMapWithTheRidersName() {
        server.backend.riders.create("kim@acme.example", "secret1", "Kim", "Park", "+15550002222");
        // Maps the external login code "acme-code" to the existing rider, so that code in the
        // redirect identifies Kim.
        server.backend.riders.externalAccounts.put("acme-code", "kim@acme.example");
        // Automatic custom login plus the ACME integration's login and redirect URLs make the home
        // screen open the web login page.
        server.backend.riders.riderConfiguration.putObject("loginConfigurations").put("automaticCustomLogin", true);
        server.backend.riders.riderConfiguration.putObject("integrations").putObject("ACME")
                .put("loginUrl", "https://login.acme.example/").put("redirectUrl", "https://app.example/sso");
        Device.placeAt(40.75, -73.99);
        // Location permission and a device position are set so the home screen can resolve a city;
        // the test waits for that city before finishing the login.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        WebLoginActivity login = Robolectric.buildActivity(WebLoginActivity.class, Device.started(home, WebLoginActivity.class)).setup().get();
        WebView webView = login.findViewById(R.id.webview);
        assertEquals("https://login.acme.example/", shadowOf(webView).getLastLoadedUrl());
        BackendRule.waitFor(() -> new CityRepository(login).getCity() != null); // the rider takes a moment on the page
        // Navigating to the redirect URL with the code is what completes the web login; login then
        // starts the home screen, which goes on to the map.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://app.example/sso?code=acme-code");

        Intent map = Device.started(Robolectric.buildActivity(HomeActivity.class, Device.started(login, HomeActivity.class)).setup().get(), MapActivityNew.class);
        ActivityController<MapActivityNew> screen = Robolectric.buildActivity(MapActivityNew.class, map).setup();
        TextView name = screen.get().findViewById(R.id.tvMenuRiderName);
        // The rider's name fills in later than setup, so the test polls until the menu shows "Kim
        // Park".
        BackendRule.waitFor(() -> name.getText().toString().equals("Kim Park"));
        // Takes the map screen through its teardown so nothing it scheduled keeps running into the
        // next test.
        screen.pause().stop().destroy();
    }
}
