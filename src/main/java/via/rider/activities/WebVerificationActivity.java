/*
 * Shows a verification or payment web page and waits for the redirect client to hand onVerified
 * the success URL. At that point onVerified does one of two things. It gives a new payment method
 * to the card-flow callback held in CallbackRegistry. Otherwise, when the starting intent asks for
 * it, it broadcasts this screen's result extras locally and finishes with RESULT_OK. Other screens
 * listen through registerResultReceiver and must unregister the same receiver. Back walks the web
 * history first and only then cancels any waiting card flow.
 */
package via.rider.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import via.rider.listeners.CardFlowCallback;
import via.rider.managers.CallbackRegistry;

/**
 * A check or payment page on the web. It is done when the page reaches the success URL: a payment page
 * reports the new method (the URL's nonce and type) to the registered card-flow callback; with
 * EXTRA_BROADCAST_RESULTS, the screen's result extras are broadcast to the registered receivers.
 */
public class WebVerificationActivity extends BaseWebViewActivity {
    private static final String ACTION_RESULT = "via.rider.activities.WebVerificationActivity.RESULT";
    /**
     * Only these keys go into the broadcast, and only those the starting intent actually carries;
     * their values are passed on as Serializable.
     */
    private static final String[] RESULT_EXTRAS = {"via.rider.activities.WebVerificationActivity.EXTRA_CHECK_ACCOUNT_VALID_RESPONSE",
            "via.rider.activities.WebVerificationActivity.EXTRA_PHONE_VERIFICATION_RESPONSE", "via.rider.activities.WebVerificationActivity.EXTRA_PHONE_DETAILS"};

    public static void registerResultReceiver(Context context, BroadcastReceiver receiver) {
        // Receivers match on ACTION_RESULT alone, so each registered receiver gets every result
        // this screen sends.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(ACTION_RESULT));
    }

    public static void unregisterResultReceiver(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    @NonNull
    @Override
    protected WebViewClient createWebViewClient() {
        return WebLoginActivity.redirectClient(this, this::onVerified);
    }

    private void onVerified(Uri successUrl) {
        CardFlowCallback callback = CallbackRegistry.getInstance().getCardFlowCallback();
        String nonce = successUrl.getQueryParameter("nonce");
        // The payment path needs both a waiting callback and a nonce query parameter; a success
        // URL without a nonce falls through to the broadcast-and-finish path even while a callback
        // is registered.
        if (callback != null && nonce != null) {
            // The callback is cleared before it runs so it is used once; it gets this screen and
            // progressLayout, and the screen does not finish itself on this path.
            CallbackRegistry.getInstance().setCardFlowCallback(null);
            callback.onPaymentMethodAdded(this, nonce, successUrl.getQueryParameter("type"), false, progressLayout, "web_payment");
            return;
        }
        if (getIntent().getBooleanExtra("via.rider.activities.WebVerificationActivity.EXTRA_BROADCAST_RESULTS", false)) {
            Intent result = new Intent(ACTION_RESULT);
            for (String extra : RESULT_EXTRAS) {
                if (getIntent().hasExtra(extra)) result.putExtra(extra, getIntent().getSerializableExtra(extra));
            }
            LocalBroadcastManager.getInstance(this).sendBroadcast(result);
        }
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        if (canGoBackInWebView()) {
            getWebView().goBack();
            return;
        }
        // Leaving with no web history left counts as cancelling the card flow; the registry entry
        // is cleared first so the callback hears onCanceled once.
        CardFlowCallback callback = CallbackRegistry.getInstance().getCardFlowCallback();
        if (callback != null) {
            CallbackRegistry.getInstance().setCardFlowCallback(null);
            callback.onCanceled();
        }
        super.onBackPressed();
    }

    @Override
    protected boolean canHandleWebViewBack() {
        return true;
    }

    @Override
    protected boolean isJavascriptEnabled() {
        return true;
    }
}
