/*
 * Hosts the ticket web pages in a WebView and connects them to the app in both directions. The
 * page calls methods of WebviewJsInterface, which runs on a background thread and posts UI work
 * with runOnUiThread; the activity answers by evaluating the page's send* JavaScript functions. A
 * purchase goes from onPurchaseMake to a confirmation dialog, then a payment nonce, then
 * viewModel.purchase, whose observers report back through sendPurchaseResult. The fields source,
 * requestId and proposalId come from the intent extras and tag every analytics event.
 * ticketActive, isBackEnabled and currentUrl are changed by bridge calls and by the WebViewClient
 * as the page runs.
 */
package via.rider.activities.tickets

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import bubble.dan.R
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import via.rider.activities.BaseActivity
import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.analytics.logs.tickets.PurchaseTicketDialogAnalyticsEvent
import via.rider.analytics.logs.tickets.PurchaseTicketResultAnalyticsEvent
import via.rider.components.CustomTextView
import via.rider.frontend.entity.purchase.PaymentAction
import via.rider.frontend.error.TException
import via.rider.frontend.response.WebVerificationResponse
import via.rider.frontend.response.tickets.PurchaseTicketsResponse
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.ConnectivityUtils
import via.rider.managers.SettingsManager
import via.rider.model.payments.NonceCreationException
import via.rider.model.payments.PaymentRequest
import via.rider.model.payments.TechnicalIssueException
import via.rider.repository.CredentialsRepository
import via.rider.tracking.AnalyticsTracker
import via.rider.tracking.events.generic.MapAnalyticsEvent
import via.rider.util.DialogUtils
import via.rider.webview.javascript.JavaScriptUrlHost
import via.rider.webview.javascript.JavascriptBridge

/**
 * WebTickets activity
 */
class WebTicketsActivity : BaseActivity(), JavaScriptUrlHost {

    private lateinit var webView: WebView
    private lateinit var progressLayout: View
    private lateinit var toolbarTitle: CustomTextView
    private var urlToLoad: String? = null
    private lateinit var viewModel: TicketsViewModel
    private var source: AccessFromScreenEnum = AccessFromScreenEnum.NotAvailable
    /**
     * Holds the four-letter text "null", not a null reference, when no id is known;
     * readIntentExtras keeps the same text for a missing extra.
     */
    private var requestId: String = "null"
    private var proposalId: String = "null"
    /**
     * Starts from the intent extra and is replaced by onTicketValidationFinishedMessage;
     * sendTicketActivated sends whatever value it holds at that moment.
     */
    private var ticketActive: Boolean = false
    /**
     * Cleared by sendRemoveTicketConfirmed and set again when the page calls onLoading(false);
     * while it is false, onBackPressed ignores the press.
     */
    private var isBackEnabled: Boolean = true
    /**
     * Updated on every onPageStarted and handed to the bridge through getUpdatedWebViewUrl and
     * getCurrentUrl.
     */
    private var currentUrl: String = ""

    companion object {
        private const val EXTRA_WEB_TICKETS_ACTIVITY_TITLE = "via.rider.activities.WebTicketsActivity.EXTRA_WEB_TICKETS_ACTIVITY_TITLE"
        /**
         * Written by createIntent and read back only by getAllowedJavaScriptUrlList.
         */
        private const val EXTRA_JAVASCRIPT_ALLOWED_DOMAINS = "via.rider.activities.BaseWebViewActivity.EXTRA_JAVASCRIPT_ALLOWED_DOMAINS"
        private const val EXTRA_WEB_TICKETS_ACTIVITY_URL_TO_LOAD = "via.rider.activities.WebTicketsActivity.EXTRA_WEB_TICKETS_ACTIVITY_URL_TO_LOAD"
        private const val EXTRA_WEB_TICKETS_ACTIVITY_SOURCE = "via.rider.activities.WebTicketsActivity.EXTRA_WEB_TICKETS_ACTIVITY_SOURCE"
        private const val EXTRA_WEB_TICKETS_ACTIVITY_REQUEST_ID = "via.rider.activities.WebTicketsActivity.EXTRA_WEB_TICKETS_ACTIVITY_REQUEST_ID"
        private const val EXTRA_WEB_TICKETS_ACTIVITY_PROPOSAL_ID = "via.rider.activities.WebTicketsActivity.EXTRA_WEB_TICKETS_ACTIVITY_PROPOSAL_ID"
        private const val EXTRA_WEB_TICKETS_ACTIVITY_IS_ACTIVE = "via.rider.activities.WebTicketsActivity.EXTRA_WEB_TICKETS_ACTIVITY_IS_ACTIVE"
        /**
         * Returned by getToolbarTitleKey for BaseActivity's use.
         */
        private const val WEB_TICKETS_TOOLBAR_TITLE = "via.rider.repository.WEB_TICKETS_TOOLBAR_TITLE"
        /**
         * Marks the add-ticket launch so that onActivityResult reloads the page only for that
         * screen's result.
         */
        private const val ADD_TICKET_REQUEST_CODE = 1

        /**
         * Kept public in the companion so that the inner bridge class and the listeners can log
         * through the same logger.
         */
        val logger: ViaLogger = ViaLogger.getLogger(WebTicketsActivity::class.java)

        /**
         * Create an Intent to launch this activity.
         *
         * @param context current context of the application
         * @param response web verification response
         */
        @JvmStatic
        @JvmOverloads
        fun createIntent(context: Context,
                         response: WebVerificationResponse,
                         source : AccessFromScreenEnum = AccessFromScreenEnum.NotAvailable,
                         requestId : String? = "null",
                         proposalId : String? = "null",
                         activeTicket : Boolean? =false,
                         shouldReplacePreviousActivity: Boolean = false): Intent {
            // Copies the title, allowed domains and URL out of the response. The nullable defaults
            // may still be passed as null by callers.
            val intent = Intent(context, WebTicketsActivity::class.java)
            intent.putExtra(EXTRA_WEB_TICKETS_ACTIVITY_TITLE, response.title)
            intent.putStringArrayListExtra(EXTRA_JAVASCRIPT_ALLOWED_DOMAINS, response.javaScriptAllowedDomains)
            intent.putExtra(EXTRA_WEB_TICKETS_ACTIVITY_URL_TO_LOAD, response.url)
            intent.putExtra(EXTRA_WEB_TICKETS_ACTIVITY_SOURCE, source)
            intent.putExtra(EXTRA_WEB_TICKETS_ACTIVITY_REQUEST_ID, requestId)
            intent.putExtra(EXTRA_WEB_TICKETS_ACTIVITY_PROPOSAL_ID, proposalId)
            // A null or missing value reads back as false through Bundle.getBoolean in
            // readIntentExtras.
            intent.putExtra(EXTRA_WEB_TICKETS_ACTIVITY_IS_ACTIVE, activeTicket)
            if(shouldReplacePreviousActivity) {
                // With this flag, an instance already on top of the task gets the intent instead
                // of a new instance being created.
                intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
            return intent
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.web_content
    }

    override fun getToolbarId(): Int {
        return R.id.toolbar
    }

    override fun getToolbarTitleKey(): String {
        return WEB_TICKETS_TOOLBAR_TITLE
    }

    override fun getNavigationIconRes(): Int {
        return R.drawable.ic_back_arrow
    }

    /** Bridge exposed to the JavaScript of the loaded page. */
    inner class WebviewJsInterface : JavascriptBridge {

        /**
         * Delegates to the activity, so the bridge's URL checks use the domain list carried by the
         * launching intent; that list is null when the extra is absent.
         */
        override fun getAllowedJavaScriptUrlList(): ArrayList<String>? {
            return this@WebTicketsActivity.getAllowedJavaScriptUrlList()
        }

        override fun getCredentialsRepository(): CredentialsRepository {
            return this@WebTicketsActivity.sessionManager
        }

        /**
         * Gives the URL recorded in the last onPageStarted, the same value the activity's own
         * getUpdatedWebViewUrl returns.
         */
        override fun getUpdatedWebViewUrl(): String {
            return this@WebTicketsActivity.getCurrentUrl()
        }

        /**
         * Opens the add-ticket screen under ADD_TICKET_REQUEST_CODE, passing the analytics source.
         * A RESULT_OK answer makes onActivityResult reload the page.
         */
        @JavascriptInterface
        fun onScanTicket() {
            logger.info("JavascriptInterface onScanTicket " )
            if (isAllowedJavaScriptUrl) {
                launchActivityForResult(AddTicketActivity.createIntent(this@WebTicketsActivity,source.value), ADD_TICKET_REQUEST_CODE)
            }
        }

        /**
         * The page asks for the activation state and gets it back asynchronously.
         * evaluateJavascript has to run on the UI thread, so sendTicketActivated is posted there.
         */
        @JavascriptInterface
        fun getTicketActivated() {
            logger.info("JavascriptInterface getTicketActivated ")
            if (isAllowedJavaScriptUrl) {
                runOnUiThread {
                    sendTicketActivated()
                }
            }
        }


        /**
         * Shows a dialog whose texts all come from the page, and only for a non-empty ticketId.
         * Remove goes through RemoveTicketClickListener to sendRemoveTicketConfirmed. Cancel has
         * no listener, so the click only closes the dialog and the page hears nothing.
         */
        @JavascriptInterface
        fun onRemoveTicketMessage(
                title: String?,
                body: String?,
                removeButtonLabel: String?,
                cancelButtonLabel: String?,
                ticketId: String?) {
            logger.info("JavascriptInterface onRemoveTicketMessage title: " + title
                    + ",body: " + body
                    + ",removeButtonLabel: " + removeButtonLabel
                    + ", cancelButtonLabel: " + cancelButtonLabel
                    + ", ticketId: " + ticketId)
            if (isAllowedJavaScriptUrl && !ticketId.isNullOrEmpty()) {
                runOnUiThread {
                    AlertDialog.Builder(this@WebTicketsActivity)
                            .setTitle(title)
                            .setMessage(body)
                            .setPositiveButton(removeButtonLabel, RemoveTicketClickListener(this@WebTicketsActivity, ticketId))
                            .setNegativeButton(cancelButtonLabel, null)
                            .show()
                }
            }
        }

        /**
         * purchaseData must be a JSON object of names to integers. For example, {"a":2} gives the
         * map a→2. Input that does not parse as such a map throws; the catch logs it, and no
         * dialog or analytics event follows. The currency is always USD, whatever the page sends.
         */
        @JavascriptInterface
        fun onPurchaseMake(purchaseData: String, amount: Int) {
            logger.info("JavascriptInterface onPurchaseMake called, with purchaseData: "
                    + purchaseData + "amount: " + amount + ", currency; USD")
            if (!isAllowedJavaScriptUrl) {
                return
            }
            val purchaseDataTypeToken: Type = object : TypeToken<Map<String, Int>>() {}.type
            try {
                val purchaseDataMap: Map<String, Int> =
                        Gson().fromJson(purchaseData, purchaseDataTypeToken)
                logger.info("JavascriptInterface onPurchaseMake called, with purchaseDataMap: "
                        + purchaseDataMap)
                // The dialog-shown event is logged before the dialog appears, so it is counted
                // even when the rider cancels.
                AnalyticsTracker.getInstance().trackAnalyticsLog(
                        PurchaseTicketDialogAnalyticsEvent(
                                source,
                                requestId,
                                proposalId
                        )
                )
                runOnUiThread { DialogUtils.showConfirmationDialog(this@WebTicketsActivity,
                        getString(R.string.activity_web_tickets_purchase_confirmation_message),
                        getString(R.string.confirm),
                        createPurchaseListenerInstance(purchaseDataMap, amount, "USD"),
                        getString(R.string.cancel),
                        DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }, false) }
            } catch (e: Exception) {
                logger.error("onEvent exception", e)
            }
        }

        /**
         * Replaces the title taken from the intent in initViews.
         */
        @JavascriptInterface
        fun onTitleChange(title: String) {
            logger.info("JavascriptInterface onTitleChange called, with title: $title")
            if (isAllowedJavaScriptUrl) {
                runOnUiThread { setToolbarTitle(title) }
            }
        }

        /**
         * Nothing, not even the log line, happens for a URL that is not allowed. With showPopUp
         * false the error is only logged.
         */
        @JavascriptInterface
        fun onError(showPopUp: Boolean, error: String) {
            if (isAllowedJavaScriptUrl) {
                logger.error("JavascriptInterface onError called, error: "
                        + error + "; showPopUp: " + showPopUp)
                if (showPopUp) {
                    runOnUiThread { DialogUtils.showErrorDialog(this@WebTicketsActivity, error) }
                }
            }
        }

        /**
         * Back navigation is enabled again before the URL check, so any page that reports loading
         * finished ends the lock set by sendRemoveTicketConfirmed. The spinner is changed only for
         * allowed URLs.
         */
        @JavascriptInterface
        fun onLoading(isLoading: Boolean) {
            if (!isLoading){
                setBackEnabled(true)
            }
            if (isAllowedJavaScriptUrl) {
                logger.info("JavascriptInterface onLoading called, isLoading: $isLoading")
                showProgress(isLoading)
            }
        }

        /**
         * Expects a JSON object of event names to attribute objects. For example, {"view":{"n":1}}
         * logs one MapAnalyticsEvent named view whose attributes are n, source, request_id and
         * proposal_id; Gson reads n as the double 1.0. The three app values overwrite same-named
         * page attributes. Malformed JSON is logged, and no events are sent.
         */
        @JavascriptInterface
        fun onEvent(analyticsAttributes: String) {
            if (isAllowedJavaScriptUrl) {
                logger.info("JavascriptInterface onEvent called, analyticsAttr: $analyticsAttributes")
                if (!TextUtils.isEmpty(analyticsAttributes)) {
                    val attributesTypeToken: Type = object : TypeToken<MutableMap<String, MutableMap<String, Any>>>() {}.type
                    try {
                        val attributesMap: MutableMap<String, MutableMap<String, Any>> =
                                Gson().fromJson(analyticsAttributes, attributesTypeToken)
                        for ((key, context) in attributesMap) {
                            context["source"] = source.value
                            context["request_id"] = requestId
                            context["proposal_id"] = proposalId
                            AnalyticsTracker.getInstance().trackAnalyticsLog(MapAnalyticsEvent(key, context))
                        }
                    } catch (e: Exception) {
                        logger.error("onEvent exception", e)
                    }
                }
            }
        }

        /**
         * Sets RESULT_OK so the caller learns that validation finished once this activity closes.
         * It also stores isActivated for later sendTicketActivated calls. The dialog has only a
         * confirming button, which echoes validationStatus back through ValidationClickListener.
         */
        @JavascriptInterface
        fun onTicketValidationFinishedMessage(title: String?,
                                              body: String?,
                                              buttonLabel: String?,
                                              validationStatus: String,
                                              isActivated: Boolean) {
           logger.info("JavascriptInterface onTicketValidationFinishedMessage title: " + title
                    + ",body: " + body
                    + ",buttonLabel: " + buttonLabel
                    + ", validationStatus: " + validationStatus)
            if (!isAllowedJavaScriptUrl) {
                return
            }
            val returnIntent = Intent()
            setResult(RESULT_OK,returnIntent)
            setTicketActive(isActivated)
            runOnUiThread {
                AlertDialog.Builder(this@WebTicketsActivity)
                        .setTitle(title)
                        .setMessage(body)
                        .setPositiveButton(buttonLabel, ValidationClickListener(this@WebTicketsActivity, validationStatus))
                        .show()
            }
        }

        /**
         * Closes the screen from the UI thread. Any result set by an earlier validation message is
         * what the caller receives.
         */
        @JavascriptInterface
        fun onCancel() {
            logger.info("JavascriptInterface onCancel")
            if (isAllowedJavaScriptUrl) {
                runOnUiThread { this@WebTicketsActivity.finish() }
            }
        }

    }

    /**
     * Can be called from the bridge thread because it posts to the UI thread. setProgressVisible
     * is called directly from the UI-thread callbacks.
     */
    private fun showProgress(isLoading: Boolean) {
        logger.info("showProgressOnUI: $isLoading")
        runOnUiThread { setProgressVisible(isLoading) }
    }

    private fun setToolbarTitle(title: String?) {
        toolbarTitle.text = title
    }

    private fun initViewModel() {
        viewModel = ViewModelProvider(this).get(TicketsViewModel::class.java)
    }

    /**
     * The page reaches the bridge under the global name WebviewJsInterface. The interface is added
     * in configureWebView before initViews calls loadUrl, so the first page already sees it.
     */
    private fun addJsInterface() {
        webView.addJavascriptInterface(WebviewJsInterface(), WebviewJsInterface::class.java.simpleName)
    }

    /**
     * Returns null when the launching intent has no domain list.
     */
    override fun getAllowedJavaScriptUrlList(): ArrayList<String>? {
        return if (intent.hasExtra(EXTRA_JAVASCRIPT_ALLOWED_DOMAINS)) {
            intent.getStringArrayListExtra(EXTRA_JAVASCRIPT_ALLOWED_DOMAINS)
        } else null
    }

    override fun getUpdatedWebViewUrl(): String {
        return currentUrl
    }

    /**
     * Initialize all views
     */
    private fun initViews() {
        toolbarTitle = findViewById(R.id.toolbar_title)
        setToolbarTitle(titleExtra)
        progressLayout = findViewById(R.id.progress_layout)
        webView = findViewById(R.id.webview)
        urlToLoad = intent.getStringExtra(EXTRA_WEB_TICKETS_ACTIVITY_URL_TO_LOAD)
        val settingsManager = SettingsManager.getInstance(this)
        if (TextUtils.isEmpty(settingsManager.serverBaseUrl)) {
            finish()
        } else {
            setProgressVisible(true)
            configureWebView(webView)
            logger.debug("Loading URL: $urlToLoad")
            urlToLoad?.let { webView.loadUrl(it) }
        }
    }

    /**
     * Read from the intent on each access; nothing is cached.
     */
    private val titleExtra: String?
        get() = intent.getStringExtra(EXTRA_WEB_TICKETS_ACTIVITY_TITLE)

    /**
     * Every opening starts without history, form data or cache, and clearCache(true) also removes
     * disk files. The cookies removed are those of the app-wide CookieManager, so other WebViews
     * in the app lose them too. File and content access is off, while DOM storage stays on for the
     * page.
     */
    private fun configureWebView(webView: WebView) {
        webView.webViewClient = createWebViewClient()
        webView.settings.javaScriptEnabled = javascriptEnabled
        addJsInterface()
        webView.settings.allowContentAccess = false
        webView.settings.allowFileAccess = false
        webView.settings.domStorageEnabled = true
        webView.clearHistory()
        webView.clearFormData()
        webView.clearCache(true)
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
    }

    /**
     * Always true, so configureWebView always turns JavaScript on.
     */
    val javascriptEnabled: Boolean
        get() = true

    /**
     * Update the visibility of the progress bar
     *
     * @param isShowProgress true - show, false - hide
     */
    private fun setProgressVisible(isShowProgress: Boolean) {
        if (isShowProgress) {
            progressLayout.visibility = View.VISIBLE
        } else {
            progressLayout.visibility = View.GONE
        }
    }

    /**
     * Must run before initViews and before any bridge call, because the fields it fills are read
     * by analytics and sendTicketActivated. createIntent always adds the source. An intent that
     * has extras but no source fails the non-null cast.
     */
    private fun readIntentExtras() {
        intent?.let {
            val extras = it.extras
            extras?.let {
                source = intent?.getSerializableExtra(EXTRA_WEB_TICKETS_ACTIVITY_SOURCE) as AccessFromScreenEnum
                // A missing string makes getString return null, and toString turns that into
                // "null", matching the field default.
                requestId = it.getString(EXTRA_WEB_TICKETS_ACTIVITY_REQUEST_ID).toString()
                proposalId = it.getString(EXTRA_WEB_TICKETS_ACTIVITY_PROPOSAL_ID).toString()
                ticketActive = it.getBoolean(EXTRA_WEB_TICKETS_ACTIVITY_IS_ACTIVE)
            }
        }
    }

    /**
     * Extras are read first, then the views are built and the page starts loading; the view model
     * is created last because only the purchase confirmation uses it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readIntentExtras()
        initViews()
        initViewModel()
    }

    /**
     * shouldOverrideUrlSet marks a navigation that passed through shouldOverrideUrlLoading. For a
     * link click: shouldOverrideUrlLoading sets it, onPageStarted skips its log, shows the spinner
     * and clears it, and onPageFinished then hides the spinner.
     */
    private fun createWebViewClient(): WebViewClient {
        return object : WebViewClient() {

            private var shouldOverrideUrlSet = false

            override fun onPageFinished(webView: WebView, url: String) {
                super.onPageFinished(webView, url)
                if (!shouldOverrideUrlSet) {
                    setProgressVisible(false)
                }
                logger.info("Web tickets finished: $url")
            }

            override fun onPageStarted(webView: WebView, url: String, favicon: Bitmap?) {
                if (!shouldOverrideUrlSet) {
                    logger.info("Web tickets page started: $url")
                }
                setCurrentUrl(url)
                setProgressVisible(true)
                shouldOverrideUrlSet = false
                super.onPageStarted(webView, url, favicon)
            }

            /**
             * This callback and onReceivedHttpError also fire for failed subresources, so a single
             * failed file hides the spinner even while the page keeps loading.
             */
            override fun onReceivedError(webView: WebView, request: WebResourceRequest, error: WebResourceError) {
                super.onReceivedError(webView, request, error)
                setProgressVisible(false)
                logger.error("Web tickets onReceivedError" + error.description)
            }

            override fun onReceivedHttpError(webView: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
                super.onReceivedHttpError(webView, request, errorResponse)
                setProgressVisible(false)
                logger.error("Web tickets onReceivedHttpError $errorResponse")
            }

            override fun shouldOverrideUrlLoading(webView: WebView, request: WebResourceRequest): Boolean {
                logger.info("shouldOverrideUrlLoading: " + request.url)
                shouldOverrideUrlSet = true
                // The base implementation returns false, so the WebView loads the URL itself; the
                // override only logs and sets the flag.
                return super.shouldOverrideUrlLoading(webView, request)
            }
        }
    }

    /** A ticket added on the add-ticket screen is among the rider's tickets: the page loads them again. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes and cancelled results leave the page as it is.
        if (requestCode == ADD_TICKET_REQUEST_CODE && resultCode == RESULT_OK) {
            webView.reload()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar arrow uses the same path as the hardware back button, including the
        // isBackEnabled lock.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * While back is disabled the press is dropped entirely. Otherwise it steps back through the
     * WebView history, which configureWebView cleared at start, and closes the screen once no
     * history is left.
     */
    override fun onBackPressed() {
        logger.debug("onBackPressed isBackEnabled: $isBackEnabled canGoBack: ${webView.canGoBack()}")
        if (isBackEnabled) {
            logger.debug("onBackPressed canGoBack: ${webView.canGoBack()}")
            if (webView.canGoBack()) {
                webView.goBack()
            } else {
                super.onBackPressed()
            }
        }
    }

    fun sendPurchaseResult(purchaseResult: Boolean) {
        logger.info("JavascriptInterface app to flutter sendPurchaseResult $purchaseResult")
        // The Boolean is written into the script as a literal true or false. This is called by the
        // result observer, the error observer and the nonce error path.
        webView.evaluateJavascript("javascript: sendPurchaseResult($purchaseResult)", null)
    }

    fun sendRemoveTicketConfirmed(ticketId: String?) {
        logger.info("JavascriptInterface app to flutter sendRemoveTicketMessageConfirmed with ticketId $ticketId")
        // The id is placed in single quotes, so a null id arrives as the text 'null'. After
        // sending, the spinner shows and back stays locked until the page calls onLoading(false).
        webView.evaluateJavascript("javascript: sendRemoveTicketMessageConfirmed('$ticketId')", null)
        showProgress(true)
        setBackEnabled(false)
    }

    fun sendTicketValidationConfirmed(validationStatus: String) {
        logger.info("JavascriptInterface app to flutter sendTicketValidationFinishedMessageConfirmed ")
        // Returns the status the page passed to onTicketValidationFinishedMessage unchanged.
        webView.evaluateJavascript("javascript: sendTicketValidationFinishedMessageConfirmed('$validationStatus')", null)
    }

    fun sendTicketActivated() {
        logger.info("JavascriptInterface app to flutter sendTicketActivated $ticketActive")
        // Sends the value currently held, either the launch extra or the latest validation result.
        webView.evaluateJavascript("javascript: sendTicketActivated($ticketActive)", null)
    }

    fun setBackEnabled(isEnabled: Boolean) {
        isBackEnabled = isEnabled
    }

    fun setTicketActive(isActive: Boolean) {
        ticketActive = isActive
    }

    fun setCurrentUrl(url: String) {
        currentUrl  = url
    }

    fun getCurrentUrl(): String {
        return currentUrl
    }

    private fun createErrorObserver(): Observer<Exception> {
        // On a failure the page is told the purchase failed and an error dialog is shown.
        // Rethrowing inside the try only serves to branch on the type: a TException gives its uuid
        // to the fail event, and any other exception logs "null" instead.
        return Observer { e ->
            logger.error("Failed to get response for purchase Tickets", e)
            sendPurchaseResult(false)
            showErrorDialog(e, DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
            try{
                throw e
            }catch (exception :Exception){
                when(exception){
                    is TException ->{
                        AnalyticsTracker.getInstance().trackAnalyticsLog(PurchaseTicketResultAnalyticsEvent(source,"fail",exception.uuid,requestId,proposalId))
                    }
                    else ->{
                        AnalyticsTracker.getInstance().trackAnalyticsLog(PurchaseTicketResultAnalyticsEvent(source,"fail","null",requestId,proposalId))
                    }
                }
            }
        }
    }

    private fun createProgressObserver(): Observer<Boolean>{
        // Mirrors the view model's loading flag onto the spinner directly, without going through
        // showProgress.
        return Observer { isLoading -> setProgressVisible(isLoading) }
    }

    private fun createResultObserver():  Observer<PurchaseTicketsResponse>{
        // Logs the success event with the response uuid and then tells the page the purchase
        // succeeded.
        return Observer{
            response ->
            AnalyticsTracker.getInstance().trackAnalyticsLog(
                    PurchaseTicketResultAnalyticsEvent(source,"success",response.uuid,requestId,proposalId))
            sendPurchaseResult(true)
        }
    }

    /**
     * The listener runs when the rider confirms. Without a connection it only shows the
     * no-connection dialog, and the page gets no result. Otherwise it requests a USD payment nonce
     * for amount and passes the subscription to addDisposable.
     */
    private fun createPurchaseListenerInstance(purchaseMap: Map<String,Int>,
                                               amount: Int, currency: String): DialogInterface.OnClickListener {
        return DialogInterface.OnClickListener { _, _ ->
            if (!ConnectivityUtils.isConnected(this)) {
                DialogUtils.showNoConnectionDialog(this, null)
            } else {
                showProgress(true)
                addDisposable(generatePaymentNonce(PaymentRequest(amount, "USD", false, false), PaymentAction.PURCHASE_TICKET, "")
                        .subscribe({ paymentMethodOptional ->
                            showProgress(false)
                            // The nonce callback may arrive off the UI thread, so the purchase
                            // call is posted to it. An empty payment-method Optional is passed on
                            // as null.
                            runOnUiThread {
                                viewModel.purchase(getWhoAmI(),
                                        getCityId(),
                                        getClientDetails(),
                                        paymentMethodOptional.orElse(null),
                                        purchaseMap,
                                        this,
                                        createProgressObserver(),
                                        createResultObserver(),
                                        createErrorObserver())
                            }
                        }, { e ->
                            logger.error("Unable to generate nonce")
                            // A nonce creation cancelled by the user shows no error
                            if (e != null &&
                                    (e !is NonceCreationException || e.cancelRequestCode == null)) {
                                // Technical issues show the server error text; any other failure
                                // shows the payment error text. Both cases then report failure to
                                // the page.
                                if (e is TechnicalIssueException) {
                                    DialogUtils.showErrorDialog(this, getString(R.string.error_server))
                                } else {
                                    DialogUtils.showErrorDialog(this, getString(R.string.gpay_regular_error))
                                }
                                sendPurchaseResult(false)
                            }
                            // The spinner is hidden for every nonce error, including a
                            // cancellation that shows no dialog.
                            showProgress(false)
                        }))
            }
        }
    }

}
