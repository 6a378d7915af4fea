/*
 * Hosts a WebView that loads a URL passed in the intent, under a toolbar with a title and an
 * optional button. onCreate looks up the views and reads the URL. If no server base URL is stored
 * it finishes; otherwise it shows progress, configures the WebView and loads the URL. The WebView
 * client stores each finished page's URL in currentUrl, which both the activity and the inner
 * JavaScript bridge report. finish() steps back through WebView history when the subclass allows
 * it. Subclasses decide back handling and whether JavaScript runs, and may override the
 * full-screen and toolbar switches that onPostCreate applies.
 */
package via.rider.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import bubble.dan.R;

import com.braintreepayments.popupbridge.PopupBridge;

import java.util.ArrayList;

import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.frontend.interceptors.RiderLoggingInterceptorConfig;
import via.rider.infra.logging.ViaLogger;
import via.rider.webview.javascript.JavaScriptUrlChecker;
import via.rider.webview.javascript.WebViewInjector;
import via.rider.webview.javascript.JavaScriptUrlHost;
import via.rider.webview.javascript.WhosAskingProvider;
import via.rider.webview.javascript.JavascriptBridge;
import via.rider.managers.AppPreferences;
import via.rider.repository.CredentialsRepository;
import via.rider.util.DateTextUtils;

@SuppressLint("JavascriptInterface")
public abstract class BaseWebViewActivity extends BaseRiderActivity implements JavaScriptUrlHost {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(BaseWebViewActivity.class);
    private CustomTextView toolbarTitle;
    protected String urlToLoad;
    protected View progressLayout;
    protected String currentUrl;
    protected WebView webView;

    /**
     * Passing null removes the click listener from the toolbar button.
     */
    private void setToolbarButtonListener(@Nullable View.OnClickListener listener) {
        findViewById(R.id.toolbar_button).setOnClickListener(listener);
    }

    @Override
    public void finish() {
        // A subclass that returns true from canHandleWebViewBack makes finish() step back one page
        // while history exists. The activity only closes once history is empty.
        if (canHandleWebViewBack() && canGoBackInWebView()) {
            getWebView().goBack();
        } else {
            super.finish();
        }
    }

    @Override
    public ArrayList<String> getAllowedJavaScriptUrlList() {
        // Returns null rather than an empty list when the intent carries no allowed-domains extra.
        return getIntent().hasExtra("via.rider.activities.BaseWebViewActivity.EXTRA_JAVASCRIPT_ALLOWED_DOMAINS") ? getIntent().getStringArrayListExtra("via.rider.activities.BaseWebViewActivity.EXTRA_JAVASCRIPT_ALLOWED_DOMAINS") : null;
    }

    @Override
    public String getUpdatedWebViewUrl() {
        // Stays null until the first page reports onPageFinished.
        return currentUrl;
    }

    @Override
    public boolean isAllowedJavaScriptUrl() {
        return JavaScriptUrlChecker.isAllowed(this);
    }

    protected abstract boolean canHandleWebViewBack();

    protected boolean canGoBackInWebView() {
        // getWebView() is null before onCreate assigns the field, so it is checked first.
        return getWebView() != null && getWebView().canGoBack();
    }

    protected void setProgressVisible(boolean isVisible) {
        // progressLayout is assigned in onCreate, so calling this any earlier throws a
        // NullPointerException.
        progressLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * The settings go to the webView field, which is the same view onCreate passes in. An override
     * must call super or it loses the client, the JavaScript setting and the bridge.
     */
    @CallSuper
    protected void configureWebView(WebView webView) {
        this.webView.setWebViewClient(createWebViewClient());

        this.webView.getSettings().setJavaScriptEnabled(isJavascriptEnabled());
        // The bridge is exposed to page JavaScript under the class's simple name. Only methods
        // annotated with JavascriptInterface, here getWhosAsking, are callable from script.
        this.webView.addJavascriptInterface(new WebviewJsInterface(), WebviewJsInterface.class.getSimpleName());
    }

    protected abstract boolean isJavascriptEnabled();

    protected void setToolbarButtonEnabled(boolean isEnabled) {
        // Clicks and the activated state are toggled together, so the button's look and behaviour
        // stay in step.
        findViewById(R.id.toolbar_button).setClickable(isEnabled);
        findViewById(R.id.toolbar_button).setActivated(isEnabled);
    }

    protected void setWebViewBelowToolbar() {
        // Replaces the WebView's layout params with full-size ones placed below the toolbar. This
        // only works when the parent is a RelativeLayout.
        RelativeLayout.LayoutParams webViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webViewLayoutParams.addRule(RelativeLayout.BELOW, R.id.toolbar);
        webView.setLayoutParams(webViewLayoutParams);
    }

    protected String getActivityTitle() {
        return getIntent().getStringExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE");
    }

    protected WebView getWebView() {
        return webView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbarTitle = findViewById(R.id.toolbar_title);
        // The title comes from an intent extra and may be null if the extra is absent.
        toolbarTitle.setText(getActivityTitle());
        progressLayout = findViewById(R.id.progress_layout);
        webView = findViewById(R.id.webview);
        this.urlToLoad = getIntent().getStringExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD");
        // With an empty server base URL the page is neither configured nor loaded. The dependency
        // injection and PopupBridge setup below still run.
        if (TextUtils.isEmpty(AppPreferences.getInstance(this).getServerBaseUrl())) {
            finish();
        } else {
            setProgressVisible(true);
            configureWebView(webView);
            // the URL is logged with sensitive values masked
            LOGGER.debug("Loading URL: " + DateTextUtils.maskValues(urlToLoad, RiderLoggingInterceptorConfig.getValuesForHide()));
            webView.loadUrl(urlToLoad);
        }
        injectDependencies();
        // PopupBridge is attached to this activity and WebView after loading has started.
        PopupBridge.newInstance(this, webView);
    }

    @NonNull
    protected WebViewClient createWebViewClient() {
        // Recording the URL in onPageFinished means the reported URL is the last page that
        // finished loading, including redirects. An overriding client must call updateCurrentUrl
        // itself.
        return new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                updateCurrentUrl(url);
                super.onPageFinished(view, url);
            }
        };
    }

    protected void setToolbarButton(String title, View.OnClickListener listener) {
        setToolbarButtonListener(listener);
        setToolbarButtonText(title);
    }

    protected void setToolbarButtonText(String title) {
        ((CustomButton) findViewById(R.id.toolbar_button)).setText(title);
    }

    protected void setToolbarButtonVisible(boolean isVisible) {
        findViewById(R.id.toolbar_button).setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void updateCurrentUrl(String url) {
        this.currentUrl = url;
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.web_content;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    public void injectDependencies() {
        WebViewInjector.inject(this);
    }

    /**
     * A bridge object that forwards to the enclosing activity's state. It returns the activity's
     * sessionManager as the credentials repository.
     */
    class WebviewJsInterface implements JavascriptBridge {
        @Override
        public ArrayList<String> getAllowedJavaScriptUrlList() {
            return BaseWebViewActivity.this.getAllowedJavaScriptUrlList();
        }

        @Override
        public CredentialsRepository getCredentialsRepository() {
            return sessionManager;
        }


        @Override
        public String getUpdatedWebViewUrl() {
            return currentUrl;
        }

        @Override
        @JavascriptInterface
        public String getWhosAsking() {
            // The bridge instance itself, not the activity, is passed to the provider.
            return WhosAskingProvider.getWhosAsking(this);
        }

        @Override
        public boolean isAllowedJavaScriptUrl() {
            return JavaScriptUrlChecker.isAllowed(this);
        }
    }


    /** A full-screen page hides the status bar. */
    protected boolean isFullScreen() {
        return false;
    }

    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        // Runs after onCreate has inflated the layout, so the window flag and the toolbar lookup
        // by getToolbarId() act on views that already exist.
        super.onPostCreate(savedInstanceState);
        if (isFullScreen()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (!hasToolbar()) {
            findViewById(getToolbarId()).setVisibility(View.GONE);
        }
    }
}
