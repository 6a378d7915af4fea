/*
 * Web view activity for legal documents, plus static factories for its own intents and for email
 * intents. createIntent puts the title and URL under the base class's extra keys. The
 * privacy-policy and terms-of-use factories fill those extras from string resources and from the
 * links held in RiderConfigurationRepository. The custom WebViewClient hides the progress
 * indicator when a page finishes and routes links by kind. Privacy and terms links reopen this
 * activity with the configured link and finish the current one, PDF links go through the Google
 * Docs viewer, mailto links open an email composer, tel links open the dialer, and any other link
 * loads normally.
 */
package via.rider.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import bubble.dan.R;

import via.rider.infra.logging.ViaLogger;
import via.rider.repository.RiderConfigurationRepository;

/**
 * Activity that displays the Legal Agreements.
 */
public class LegalAgreementsWebViewActivity extends BaseWebViewActivity {
    private static final ViaLogger logger = ViaLogger.getLogger(LegalAgreementsWebViewActivity.class);

    public static Intent createIntent(Context context, String activityTitle, String urlToLoad) {
        Intent intent = new Intent(context, LegalAgreementsWebViewActivity.class);
        intent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", activityTitle);
        intent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", urlToLoad);

        return intent;
    }

    public static Intent createPrivacyPolicyIntent(
        Context context,
        RiderConfigurationRepository configurationRepository) {
        return createIntent(
            context,
            context.getResources().getString(R.string.privacy_policy_title),
            configurationRepository.getPrivacyPolicyLink());
    }

    public static Intent createTermsOfUseIntent(
        Context context,
        RiderConfigurationRepository configurationRepository) {
        return createIntent(
            context,
            context.getResources().getString(R.string.terms_of_use_title),
            configurationRepository.getTermsOfUseLink());
    }

    public static Intent createEmailIntent(Context context, String to, String subject, String body, String cc) {
        logger.info("Open email");
        Intent i = new Intent(Intent.ACTION_SEND);

        i.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
        i.putExtra(Intent.EXTRA_TEXT, body);
        i.putExtra(Intent.EXTRA_SUBJECT, subject);
        // A null cc leaves the CC extra null rather than an array holding a null address.
        i.putExtra(Intent.EXTRA_CC, cc == null ? null : new String[] { cc });
        // The message/rfc822 type limits the chooser to apps that handle email messages.
        i.setType("message/rfc822");

        return i;
    }

    public void openPrivacyPolicy() {
        logger.info("Open privacy policy");
        launchActivity(createPrivacyPolicyIntent(this, getRiderConfiguration()));
        // Finishing after the launch replaces this screen instead of stacking a second copy on top
        // of it.
        finish();
    }

    public void openTermsOfUse() {
        logger.info("Open terms of use");
        launchActivity(createTermsOfUseIntent(this, getRiderConfiguration()));
        finish();
    }

    @Override
    protected void configureWebView(WebView webView) {
        super.configureWebView(webView);
        // Pinch zoom works through the built-in controls, while the on-screen zoom buttons stay
        // hidden.
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setBuiltInZoomControls(true);
    }

    @Override
    protected boolean canHandleWebViewBack() {
        return true;
    }

    @Override
    protected boolean isJavascriptEnabled() {
        return true;
    }

    @Override
    protected WebViewClient createWebViewClient() {
        return new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The finished URL is recorded before the progress indicator is hidden.
                updateCurrentUrl(url);
                super.onPageFinished(view, url);
                setProgressVisible(false);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // For an empty URL, the client is detached from the WebView before the default
                // handling runs.
                if (TextUtils.isEmpty(url)) {
                    getWebView().setWebViewClient(null);
                    return super.shouldOverrideUrlLoading(view, url);
                }

                // Matching is by substring, so any URL containing this address, including one with
                // a query or fragment, is intercepted and reopened with the configured link.
                if (url.contains("http://company.example/privacy-policy")) {
                    openPrivacyPolicy();
                    return true;
                }

                if (url.contains("http://company.example/terms-of-use")) {
                    openTermsOfUse();
                    return true;
                }

                // The PDF is shown through the Google Docs viewer inside this WebView; the URL is
                // appended encoded, so its own query stays in the viewer's url parameter.
                if (url.contains(".pdf")) {
                    getWebView().loadUrl("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(url, ":/"));
                    return true;
                }

                if (url.startsWith("mailto:")) {
                    // MailTo.parse splits out the address, subject, body and cc; any part that is
                    // absent comes back null and is passed on as it is.
                    MailTo mailTo = MailTo.parse(url);

                    Intent i = createEmailIntent(
                        LegalAgreementsWebViewActivity.this, mailTo.getTo(), mailTo.getSubject(), mailTo.getBody(),
                        mailTo.getCc());
                    startActivity(i);
                    return true;
                }

                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        logger.info("No app to handle phone link");
                    }
                    return true;
                }

                // Any other URL falls through to WebViewClient's default, which lets the WebView
                // load it itself.
                return super.shouldOverrideUrlLoading(view, url);
            }
        };
    }
}
