package via.rider.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import com.adyen.checkout.adyen3ds2.Adyen3DS2Component;
import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.GooglePayment;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import backend.RiderBackend;
import bubble.dan.R;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import via.rider.account.cache.AccountCacheHolder;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.request.LoginRequest;
import via.rider.infra.frontend.BaseRequest;
import via.rider.managers.SessionManager;

/** Runs the backend replacement at the app's server address for one test. */
public class BackendRule extends ExternalResource {
    public RiderBackend backend;

    @Override
    protected void before() throws Throwable {
        startProviders();
        backend = RiderBackend.start(RuntimeEnvironment.getApplication().getString(R.string.default_server_base_url));
    }

    /**
     * Starts the manifest's content providers, as a new process does (Robolectric's runner starts none).
     * ProcessLifecycleOwner and the account cache outlive a test here, so they first get back a new
     * process's state: no activity started, no observer of the account and no account in memory.
     */
    private static void startProviders() throws ReflectiveOperationException, PackageManager.NameNotFoundException {
        LifecycleOwner process = ProcessLifecycleOwner.get();
        AccountCacheHolder.getInstance().getAccountCache().removeObservers(process);
        AccountCacheHolder.getInstance().getAccountCache().drop();
        for (String field : new String[]{"mStartedCounter", "mResumedCounter", "mPauseSent", "mStopSent"}) {
            Field state = ProcessLifecycleOwner.class.getDeclaredField(field);
            state.setAccessible(true);
            state.set(process, field.endsWith("Counter") ? (Object) 0 : (Object) true);
        }
        Context app = RuntimeEnvironment.getApplication();
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        }
    }

    @Override
    protected void after() {
        awaitRequests();
        backend.stop();
        // The billing and sign-in stand-ins answer unpaid and signed out again for the next test.
        BraintreeFragment.approvedNonce = null;
        BraintreeFragment.riderCancels = false;
        GooglePayment.readyToPay = false;
        Adyen3DS2Component.challengeResult = null;
        GoogleSignIn.setPickedAccount(null);
    }

    /** Lets the app's requests still under way answer before the test ends, so no reply reaches the next test's looper. */
    private static void awaitRequests() {
        try {
            Field client = BaseRequest.class.getDeclaredField("CLIENT");
            client.setAccessible(true);
            Dispatcher dispatcher = ((OkHttpClient) client.get(null)).dispatcher();
            long deadline = System.currentTimeMillis() + 5000;
            while (dispatcher.runningCallsCount() > 0 && System.currentTimeMillis() < deadline) Thread.sleep(10);
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the main looper until the condition holds: replies arrive on OkHttp's threads, then post. */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Logs in through the app's LoginRequest and keeps the credentials, as the login screen does. */
    public static WhoAmI signIn(String email, String password) {
        AtomicReference<WhoAmI> whoAmI = new AtomicReference<>();
        new LoginRequest(email, password, "device", "1.0", null, response -> whoAmI.set(response.getWhoAmI()), null).send();
        waitFor(() -> whoAmI.get() != null);
        SessionManager.getInstance().saveCredentials(whoAmI.get().getId(), whoAmI.get().getAuthToken());
        return whoAmI.get();
    }
}
