/*
 * Loads a rider's account and the service areas for a city in parallel, and records a newly
 * created account's identity in local storage and analytics SDKs. fetchAccountAndServiceArea
 * builds two Singles from AccountSingle and ServiceAreaSingle. Each wraps a callback-based
 * request, runs on the io scheduler and delivers on the main thread. ResponsesZipper pairs their
 * results, and the success and error consumers pass that pair, or null on error, to the caller's
 * ActionCallback. Both request wrappers turn request errors into an empty Optional rather than an
 * Rx error, and each writes a successful response into AccountCacheHolder before emitting.
 * onCreateAccountResponse runs on its own after signup and shares no state with the fetch path.
 */
package via.rider.model.viewModel

import android.annotation.SuppressLint
import android.content.Intent
import android.text.TextUtils
import android.util.Pair

import androidx.lifecycle.ViewModel

import com.appsflyer.AppsFlyerLib
import com.google.firebase.analytics.FirebaseAnalytics
import com.leanplum.Leanplum

import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import via.rider.ViaRiderApplication
import via.rider.activities.BaseActivity2
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.GetAccountRequest
import via.rider.frontend.response.CreateAccountResponse
import via.rider.frontend.response.GetAccountResponse
import via.rider.frontend.response.ServiceAreaResponse
import via.rider.tracking.AnalyticsTracker
import via.rider.tracking.logs.events.WavMessageLog
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.Optional
import via.rider.managers.AppThemeManager
import via.rider.model.MParticleLoginType
import via.rider.model.SerializableUserHelpInfo
import via.rider.model.SerializableUserPhoto
import via.rider.repository.CredentialsRepository
import via.rider.repository.LoginEmailRepository
import via.rider.repository.UserHelpInfoRepository
import via.rider.repository.UserPhotoRepository
import via.rider.util.AppDataUtils
import via.rider.util.MParticleUtils
import via.rider.util.ServiceAreaListener
import via.rider.infra.interfaces.ActionCallback
import via.rider.data.container.RepositoriesContainer
import via.rider.account.cache.AccountCacheHolder

class AccountViewModel : ViewModel() {

    /**
     * Wraps the callback-based service area request in a Single, so the request starts only on
     * subscription, runs on an io thread, and its result is observed on the main thread.
     */
    private fun createServiceAreaSingle(
        credentials: WhoAmI?,
        cityId: Long,
        clientDetails: ClientInfo,
        logger: ViaLogger
    ): Single<Optional<ServiceAreaResponse>> {
        return Single.create<Optional<ServiceAreaResponse>>(ServiceAreaSingle(cityId, logger, credentials, clientDetails))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Has the same scheduling as createServiceAreaSingle, but for the account request; each
     * subscription sends a new request, so zipping it once means one network call.
     */
    private fun createAccountSingle(
        whosAsking: WhoAmI?,
        cityId: Long,
        clientDetails: ClientInfo,
        logger: ViaLogger
    ): Single<Optional<GetAccountResponse>> {
        return Single.create<Optional<GetAccountResponse>>(AccountSingle(whosAsking, cityId, clientDetails, logger))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Persists the credentials and per-user records from a signup response, then sets the user id
     * in each enabled analytics SDK and starts background data fetches. Steps guarded by
     * response?.whoAmI are skipped when the identity is missing. The IDM-login flag, the Leanplum
     * content refresh and the app and rider data fetches run either way.
     */
    fun onCreateAccountResponse(
        baseActivity2: BaseActivity2?,
        response: CreateAccountResponse?,
        credentialsRepository: CredentialsRepository,
        userHelpInfoRepository: UserHelpInfoRepository,
        loginEmailRepository: LoginEmailRepository,
        intent: Intent,
        LOGGER: ViaLogger,
        userPhotoRepository: UserPhotoRepository
    ) {
        if (response?.whoAmI != null) {
            credentialsRepository.saveCredentials(response.whoAmI.id, response.whoAmI.authToken)
            // A help-info record is created only the first time this id is seen, so an existing
            // record keeps its waiveSurchargeThresholdShown value.
            if (userHelpInfoRepository.getUserHelpInfoById(response.whoAmI.id) == null) {
                val userHelpInfo = SerializableUserHelpInfo(response.whoAmI.id)
                userHelpInfo.waiveSurchargeThresholdShown = false
                userHelpInfoRepository.add(userHelpInfo)
            }
            // The image path comes from the launching intent's "selected_image" extra; a null or
            // empty value means no photo record is stored.
            val uriPath = intent.getStringExtra("selected_image")
            if (!TextUtils.isEmpty(uriPath)) {
                val userPhoto = SerializableUserPhoto(response.whoAmI.id, uriPath)
                userPhotoRepository.add(userPhoto)
            }
            // AppsFlyer receives the numeric id as a string, so id 1234 is set as "1234".
            if (AppThemeManager.config.isAppsFlyerEnabled()) {
                val customerUserId = response.whoAmI.id.toString()
                AppsFlyerLib.getInstance()
                    .setCustomerUserId(customerUserId)
            }
            // The email lookup is null-safe at each level, so a missing account, profile or
            // contact passes a null email to the login event.
            val email = response.riderAccount?.riderProfile?.contact?.email
            MParticleUtils.logLogin(baseActivity2, MParticleLoginType.SIGNUP, email, response.whoAmI.id.toString(), "signup_info_screen")
            // Only a non-null email is saved as the login email; otherwise nothing is written
            // here.
            val riderEmail = response.riderAccount?.riderProfile?.contact?.email
            if (riderEmail != null) {
                loginEmailRepository.save(riderEmail)
            }
        }
        // This is set on every call and defaults to false when the intent lacks the
        // "is_idm_login_extra" extra.
        loginEmailRepository.setIsIdmLogin(
            intent.getBooleanExtra("is_idm_login_extra", false)
        )
        // forceContentUpdate runs whenever Leanplum is active, even when no user id was set.
        if (AppThemeManager.Leanplum.isActive()) {
            if (response != null && response.whoAmI != null) {
                val userId = response.whoAmI.id.toString()
                Leanplum.setUserId(userId)
                LOGGER.debug(
                    "onCreateAccountResponse() Leanplum.setUserId(" + response.whoAmI.id + ")"
                )
            }
            Leanplum.forceContentUpdate()
        }
        // FirebaseAnalytics is obtained with the application instance rather than the activity
        // passed in.
        if (AppThemeManager.config.isFirebaseEnabled()
            && response != null
            && response.whoAmI != null
        ) {
            FirebaseAnalytics.getInstance(ViaRiderApplication.getInstance())
                .setUserId(response.whoAmI.id.toString())
            LOGGER.debug(
                "onCreateAccountResponse() FirebaseAnalytics.setUserId(" + response.whoAmI.id + ")"
            )
        }
        LOGGER.debug("Signup: OnCreateAccountResponse, Start MapActivity")
        // A non-empty wavMessage on the response records a WavMessageLog with both flags true.
        if (!TextUtils.isEmpty(response!!.wavMessage)) {
            AnalyticsTracker.getInstance().trackAnalyticsLog(WavMessageLog(true, true))
        }
        LOGGER.debug("Signup: make async FTs request after adding PM")
        // App-level and rider-level data are both fetched with the application instance, so
        // neither fetch depends on baseActivity2.
        AppDataUtils.fetchAppData(ViaRiderApplication.getInstance())
        AppDataUtils.fetchRiderData(ViaRiderApplication.getInstance())
    }

    // Requests the account and the service areas together and hands both results to the callback.
    @SuppressLint("CheckResult")
    fun fetchAccountAndServiceArea(
        credentials: WhoAmI?,
        cityId: Long,
        clientDetails: ClientInfo,
        logger: ViaLogger,
        responseCallback: ActionCallback<Pair<GetAccountResponse, ServiceAreaResponse>>
    ) {
        // zip waits for both Singles and combines them once. Because each wrapper reports failure
        // as an empty Optional, a failed request still reaches ResponsesZipper rather than the
        // error consumer. The returned Disposable is discarded, hence the CheckResult suppression.
        Single
            .zip(
                createAccountSingle(credentials, cityId, clientDetails, logger),
                createServiceAreaSingle(credentials, cityId, clientDetails, logger),
                ResponsesZipper(logger)
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                ResponsesSuccessConsumer(logger, responseCallback),
                ResponsesErrorConsumer(logger, responseCallback)
            )
    }

    /**
     * Emits the service area response for the city. On error it logs and emits an empty Optional,
     * so the zip still receives a value.
     */
    private class ServiceAreaSingle(
        private val cityId: Long,
        private val logger: ViaLogger,
        private val credentials: WhoAmI?,
        private val clientDetails: ClientInfo
    ) : SingleOnSubscribe<Optional<ServiceAreaResponse>> {
        override fun subscribe(emitter: SingleEmitter<Optional<ServiceAreaResponse>>) {
            // A response is cached in the service area repository before emitting, so the cache is
            // updated even when the subscriber has already disposed.
            AppDataUtils.requestServiceAreas(cityId, serviceAreaListener@ object :
                    ServiceAreaListener {
                    override fun onResponse(response: ServiceAreaResponse) {
                        logger.debug("Got service area response")
                        AccountCacheHolder.getInstance()
                            .getServiceAreaRepository().updateServiceAreasResponse(response)
                        // The isDisposed check skips emitting to a subscriber that has gone away;
                        // the cache write above has still happened.
                        if (!emitter.isDisposed) {
                            emitter.onSuccess(Optional.of(response))
                        }
                    }
                },
                credentials,
                clientDetails,
                null,
                errorListener@ ErrorListener { apiError ->
                    logger.error("unable to get service areas", apiError)
                    // An error is turned into a successful empty Optional, not onError.
                    if (!emitter.isDisposed) {
                        emitter.onSuccess(Optional.empty())
                    }
                }
            )
        }
    }

    /**
     * Builds and sends a GetAccountRequest. Like ServiceAreaSingle, it caches a successful
     * response and maps errors to an empty Optional.
     */
    private class AccountSingle(
        private val credentials: WhoAmI?,
        private val cityId: Long,
        private val clientDetails: ClientInfo,
        private val logger: ViaLogger
    ) : SingleOnSubscribe<Optional<GetAccountResponse>> {
        override fun subscribe(emitter: SingleEmitter<Optional<GetAccountResponse>>) {
            val request: GetAccountRequest = GetAccountRequest(
                credentials,
                cityId,
                clientDetails,
                false,
                onResponse@ object : ResponseListener<GetAccountResponse> {
                    override fun onResponse(getAccountResponse: GetAccountResponse) {
                        logger.debug("Got user account response")
                        // The account cache is set before emission, so readers of the cache get
                        // the value even if the zip subscriber is disposed.
                        AccountCacheHolder.getInstance().getAccountCache().setValue(getAccountResponse)
                        if (!emitter.isDisposed) {
                            emitter.onSuccess(Optional.of(getAccountResponse))
                        }
                    }
                },
                onErrorResponse@ ErrorListener { e ->
                    logger.error("unable to get user account", e)
                    if (!emitter.isDisposed) {
                        emitter.onSuccess(Optional.empty())
                    }
                })
            // The request is sent only when the Single is subscribed, which happens on the io
            // scheduler.
            request.send()
        }
    }

    /**
     * Combines the two Optionals into an android.util.Pair with the account first and the service
     * areas second, unwrapping each with get().
     */
    private class ResponsesZipper(private val logger: ViaLogger) :
        BiFunction<Optional<GetAccountResponse>, Optional<ServiceAreaResponse>, Pair<GetAccountResponse, ServiceAreaResponse>> {
        override fun apply(getAccountResponse: Optional<GetAccountResponse>, serviceAreaResponse: Optional<ServiceAreaResponse>): Pair<GetAccountResponse, ServiceAreaResponse> {
            logger.debug("Responses received")
            return Pair(getAccountResponse.get(), serviceAreaResponse.get())
        }
    }

    /**
     * Receives the zipped pair on the main thread and forwards it unchanged to the callback.
     */
    private class ResponsesSuccessConsumer(
        private val logger: ViaLogger,
        private val callback: ActionCallback<Pair<GetAccountResponse, ServiceAreaResponse>>
    ) : Consumer<Pair<GetAccountResponse, ServiceAreaResponse>> {
        override fun accept(response: Pair<GetAccountResponse, ServiceAreaResponse>) {
            logger.debug("Handle received responses")
            callback.call(response)
        }
    }

    /**
     * On any error in the chain, including one thrown inside the zipper, it logs the error and
     * calls the callback with null, so callers must handle a null pair.
     */
    private class ResponsesErrorConsumer(
        private val logger: ViaLogger,
        private val callback: ActionCallback<Pair<GetAccountResponse, ServiceAreaResponse>>
    ) : Consumer<Throwable?> {
        override fun accept(throwable: Throwable?) {
            logger.error("Unable to receive responses", throwable)
            callback.call(null)
        }
    }
}
