/*
 * A lazily built singleton around one Retrofit instance; the base URL is read from string
 * resources when the first getInstance call builds it, so the application instance must exist by
 * then.
 */
package via.rider.infra.frontend;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import bubble.dan.R;
import via.rider.ViaRiderApplication;

/** Retrofit interfaces on the server base URL; their callbacks run on the main thread. */
public class APIManager {
    private static APIManager instance;
    private final Retrofit retrofit;

    private APIManager() {
        Handler main = new Handler(Looper.getMainLooper());
        // Only the scalars converter is added, so interface methods can send and receive plain
        // strings and primitives, not JSON objects.
        retrofit = new Retrofit.Builder()
                .baseUrl(ViaRiderApplication.getInstance().getString(R.string.default_server_base_url))
                .callbackExecutor(main::post)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
    }

    public static synchronized APIManager getInstance() {
        if (instance == null) instance = new APIManager();
        return instance;
    }

    public <T> T getApi(Class<T> api) {
        return retrofit.create(api);
    }
}
