/*
 * WebTicketsActivity is tested under Robolectric against the fake backend of BackendRule. Each
 * test first signs a rider in, gives them a card and sets a price for "single" tickets. The tests
 * then act as the web page: they fire page-start and page-finish on the activity's own
 * WebViewClient and call its JavaScript interface directly. They check the toolbar, the progress
 * view, dialogs, the scripts the activity sends back into the WebView, and what the backend
 * recorded. startPage must run before any interface call, and lastScript and press idle the main
 * looper, because the activity posts its UI work.
 */
package via.rider.activities.tickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.braintreepayments.api.BraintreeFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import backend.Payments;
import backend.Riders;
import backend.Tickets;
import bubble.dan.R;
import via.rider.ViaRiderApplication;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.payment.PaymentProviderType;
import via.rider.frontend.request.LoginRequest;
import via.rider.frontend.response.LoginResponse;
import via.rider.frontend.response.WebVerificationResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.managers.SessionManager;
import via.rider.managers.SettingsManager;
import via.rider.testing.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class WebTicketsActivityTest {
    /**
     * The host falls under "transit.example", the only domain open() allows for JavaScript, so
     * interface calls from this page take effect; the second test uses another domain for
     * contrast.
     */
    private static final String PAGE = "https://tickets.transit.example/wallet";
    @Rule public BackendRule server = new BackendRule();
    private Riders.Rider rider;

    @Before
    public void signIn() {
        rider = server.backend.riders.create("sam@example.com", "secret1", "Sam", "Diaz", null);
        AtomicReference<LoginResponse> login = new AtomicReference<>();
        // Only a success callback is given, so the wait below ends only on a successful login.
        new LoginRequest("sam@example.com", "secret1", "device", "1.0", new LatLng(40.7, -74.0), login::set, null).send();
        BackendRule.waitFor(() -> login.get() != null);
        WhoAmI whoAmI = login.get().getWhoAmI();
        // The saved id and token make later requests run as this rider, which is why purchases are
        // recorded under rider.id.
        SessionManager.getInstance().saveCredentials(whoAmI.getId(), whoAmI.getAuthToken());
        Payments.Method card = server.backend.payments.add(rider, "CREDIT_CARD", "BRAINTREE", "1111");
        // The backend card is mirrored into the local payment state, so the purchase flow has a
        // card to charge.
        ViaRiderApplication.getInstance().getPaymentStateRepository().setPaymentMethods(List.of(new PaymentMethodDetails(
                card.id, PaymentMethodType.CREDIT_CARD, PaymentProviderType.BRAINTREE, null, true)));
        // 275 cents per "single" makes the first test's two tickets total 2 × 275 = 550. The
        // second test relies on "day_pass" having no price.
        server.backend.tickets.prices.put("single", 275);
        // The first test checks that this nonce reaches the recorded purchase; the second test
        // sets it to null to make a purchase fail.
        BraintreeFragment.approvedNonce = "3ds_verified";
    }

    private static ActivityController<WebTicketsActivity> open() throws Exception {
        // The response carries the start URL, the toolbar title and the domains allowed for
        // JavaScript.
        WebVerificationResponse page = BaseRequest.MAPPER.readValue("{\"url\":\"" + PAGE + "\",\"title\":\"Tickets\","
                + "\"javaScriptAllowedDomains\":[\"transit.example\"]}", WebVerificationResponse.class);
        // "req-1" is the request id, and it shows up as request_id in the logged page events. The
        // trailing true matches the first getTicketActivated answer in the first test.
        Intent intent = WebTicketsActivity.createIntent(RuntimeEnvironment.getApplication(), page, AccessFromScreenEnum.SideMenu,
                "req-1", "prop-1", true);
        return Robolectric.buildActivity(WebTicketsActivity.class, intent).setup();
    }

    private static WebTicketsActivity.WebviewJsInterface startPage(WebTicketsActivity activity, String url) {
        WebView webView = activity.findViewById(R.id.webview);
        // Firing both callbacks with the given URL makes the activity treat that URL as the
        // current page. Interface calls are then accepted or ignored based on its domain.
        webView.getWebViewClient().onPageStarted(webView, url, null);
        webView.getWebViewClient().onPageFinished(webView, url);
        // The activity registers its interface on the WebView under the name "WebviewJsInterface";
        // it is fetched through the shadow.
        return (WebTicketsActivity.WebviewJsInterface) shadowOf(webView).getJavascriptInterface("WebviewJsInterface");
    }

    private static String lastScript(WebTicketsActivity activity) {
        // evaluateJavascript calls are posted to the main looper, so the looper is idled first;
        // without it the previous script would be read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((ShadowWebView) shadowOf((WebView) activity.findViewById(R.id.webview))).getLastEvaluatedJavascript();
    }

    /**
     * The latest dialog may be a platform or an AppCompat AlertDialog, so both are handled; the
     * button is a DialogInterface constant such as BUTTON_POSITIVE.
     */
    private static void press(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(button)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(button)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void thePageDrivesTheScreenAndBuysTicketsThroughThePaymentFlow() throws Exception {
        WebTicketsActivity activity = open().get();
        WebView webView = activity.findViewById(R.id.webview);
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        assertEquals("Tickets", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        WebTicketsActivity.WebviewJsInterface page = startPage(activity, PAGE);
        View progress = activity.findViewById(R.id.progress_layout);
        // Progress is hidden once the page has finished.
        assertEquals(View.GONE, progress.getVisibility());

        page.onTitleChange("My tickets");
        assertEquals("My tickets", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        page.onLoading(true);
        assertEquals(View.VISIBLE, progress.getVisibility());
        page.onLoading(false);
        assertEquals(View.GONE, progress.getVisibility());
        // The answer is true here, matching the flag passed in open().
        page.getTicketActivated();
        assertEquals("javascript: sendTicketActivated(true)", lastScript(activity));
        page.onScanTicket();
        assertEquals(AddTicketActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The event is a JSON object keyed by its name. The log line starts with that name and a
        // space, and carries the event's fields plus the intent's request id and a source.
        page.onEvent("{\"ticket_opened\":{\"zone\":\"A\"}}");
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("ticket_opened ")
                && log.msg.contains("zone=A") && log.msg.contains("request_id=req-1") && log.msg.contains("source=")));
        page.onError(true, "This ticket has expired");
        // The error dialog is posted, so the looper is idled before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("This ticket has expired", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // The last argument is the ticket id; the positive button sends it back in the
        // confirmation script.
        page.onRemoveTicketMessage("Remove ticket", "Remove it from this phone?", "Remove", "Keep", "T-9");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("javascript: sendRemoveTicketMessageConfirmed('T-9')", lastScript(activity));
        activity.onBackPressed();
        // At this point back does not finish the activity; the same call at the end of the test
        // does.
        assertFalse(activity.isFinishing());
        page.onLoading(false);

        page.onTicketValidationFinishedMessage("Validated", "Have a good trip", "OK", "VALID", false);
        // RESULT_OK is set as soon as the message arrives, before its dialog is confirmed.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("javascript: sendTicketValidationFinishedMessageConfirmed('VALID')", lastScript(activity));
        page.getTicketActivated();
        // The answer is now false, after the validation message carried false.
        assertEquals("javascript: sendTicketActivated(false)", lastScript(activity));

        // Two "single" tickets at 275 cents give the 550 total passed here. Idling shows the
        // confirmation dialog, and the positive press starts the payment.
        page.onPurchaseMake("{\"single\":2}", 550);
        shadowOf(Looper.getMainLooper()).idle();
        press(DialogInterface.BUTTON_POSITIVE);
        // The purchase runs in the background, so the test waits for the result script rather than
        // reading it once.
        BackendRule.waitFor(() -> "javascript: sendPurchaseResult(true)".equals(lastScript(activity)));
        Tickets.Purchase purchase = server.backend.tickets.purchases.get(0);
        assertEquals(rider.id, purchase.riderId);
        assertEquals(550, purchase.totalCents);
        assertEquals("3ds_verified", purchase.paymentNonce);
        assertEquals(View.GONE, progress.getVisibility());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ignoresOtherDomainsReportsFailedPurchasesAndClosesWithoutAServer() throws Exception {
        WebTicketsActivity activity = open().get();
        // On a page outside the allowed domain the title change is ignored, and the toolbar keeps
        // the title from open().
        startPage(activity, "https://elsewhere.example/wallet").onTitleChange("Injected");
        assertEquals("Tickets", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());

        // Starting the allowed page again gives the activity an accepted current page for the rest
        // of the test.
        WebTicketsActivity.WebviewJsInterface page = startPage(activity, PAGE);
        // With no nonce, the payment step fails: the page is sent false and the generic payment
        // error is shown.
        BraintreeFragment.approvedNonce = null;
        page.onPurchaseMake("{\"single\":1}", 275);
        shadowOf(Looper.getMainLooper()).idle();
        press(DialogInterface.BUTTON_POSITIVE);
        BackendRule.waitFor(() -> "javascript: sendPurchaseResult(false)".equals(lastScript(activity)));
        assertEquals(activity.getString(R.string.gpay_regular_error),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        BraintreeFragment.approvedNonce = "3ds_verified";
        page.getTicketActivated();
        // The card payment succeeds this time, but the backend has no "day_pass" price. Its error
        // text reaches the dialog, and no purchase is stored by either attempt.
        page.onPurchaseMake("{\"day_pass\":1}", 900);
        shadowOf(Looper.getMainLooper()).idle();
        press(DialogInterface.BUTTON_POSITIVE);
        BackendRule.waitFor(() -> "javascript: sendPurchaseResult(false)".equals(lastScript(activity)));
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals("No such ticket: day_pass", ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        assertTrue(server.backend.tickets.purchases.isEmpty());

        // commit() writes synchronously, so the empty server URL is stored before the activity is
        // opened; with it, the activity finishes during setup.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(SettingsManager.KEY_SERVER_BASE_URL, "").commit();
        assertTrue(open().get().isFinishing());
    }

    @Test
    public void aCodeAddedFromThePageShowsAmongTheRidersTicketPages() throws Exception {
        WebTicketsActivity activity = open().get();
        startPage(activity, PAGE).onScanTicket();
        Intent scan = shadowOf(activity).getNextStartedActivity();
        // The intent the web screen started is reused, so the add screen gets the same extras and
        // the result can be delivered back to it.
        AddTicketActivity add = Robolectric.buildActivity(AddTicketActivity.class, scan).setup().get();
        ((EditText) add.findViewById(R.id.etTicketCode)).setText(" MTA-2231 ");
        add.findViewById(R.id.btnAddTicket).performClick();
        BackendRule.waitFor(add::isFinishing);
        assertEquals("MTA-2231", server.backend.tickets.tickets.get(0).code);
        // Delivering the add screen's result makes the web screen reload its page exactly once.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        assertEquals(1, shadowOf((WebView) activity.findViewById(R.id.webview)).getReloadInvocations());

        // A fresh TicketsActivity loads the rider's tickets from the backend. The new code gives
        // one page, and the empty-state text stays hidden.
        TicketsActivity tickets = Robolectric.buildActivity(TicketsActivity.class).setup().get();
        ViewPager2 pages = tickets.findViewById(R.id.vpTickets);
        BackendRule.waitFor(() -> pages.getAdapter() != null);
        assertEquals(1, pages.getAdapter().getItemCount());
        BackendRule.waitFor(() -> {
            View ticket = tickets.findViewById(R.id.ticket_view);
            return ticket != null && ticket.getVisibility() == View.VISIBLE;
        });
        assertEquals(View.GONE, tickets.findViewById(R.id.tvNoTickets).getVisibility());
    }
}
