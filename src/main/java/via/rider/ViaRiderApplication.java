package via.rider;

import android.app.Application;

/**
 * The manifest's application: the app-wide instance the rest of the code reaches statically.
 */
public class ViaRiderApplication extends Application {
    private static ViaRiderApplication instance;

    public static ViaRiderApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
