package via.rider.activities.support;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicReference;

import backend.RiderBackend;
import backend.Riders;
import via.rider.ViaRiderApplication;
import via.rider.frontend.entity.location.LocationInfo;
import via.rider.frontend.request.LoginRequest;
import via.rider.frontend.response.LoginResponse;
import via.rider.managers.SessionManager;
import via.rider.repository.CityRepository;
import via.rider.testing.BackendRule;

/** What the support tests share: a signed-in rider in a known city, and finding views by their text. */
public final class SupportScreens {
    public static Riders.Rider signIn(RiderBackend backend, String firstName) {
        String email = firstName.toLowerCase() + "@example.com";
        Riders.Rider rider = backend.riders.create(email, "secret1", firstName, "Lee", "+15550001111");
        AtomicReference<LoginResponse> login = new AtomicReference<>();
        new LoginRequest(email, "secret1", "device", "1.0", null, login::set, null).send();
        BackendRule.waitFor(() -> login.get() != null);
        SessionManager.getInstance().saveCredentials(rider.id, login.get().getWhoAmI().getAuthToken());
        new CityRepository(ViaRiderApplication.getInstance()).save(new LocationInfo(1, "Springfield"));
        return rider;
    }

    /** The shown text view whose text starts with the given text, or null. */
    public static TextView findText(View root, String text) {
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().startsWith(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static TextView waitForText(Activity activity, String text) {
        BackendRule.waitFor(() -> findText(activity.getWindow().getDecorView(), text) != null);
        return findText(activity.getWindow().getDecorView(), text);
    }

    public static void click(Activity activity, String text) {
        View view = waitForText(activity, text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        assertTrue(view.performClick());
    }
}
