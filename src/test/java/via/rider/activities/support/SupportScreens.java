/*
 * Support-screen tests share these helpers, which run against the fake backend of BackendRule.
 * signIn creates a rider, signs them in and saves their city. openSupportCenter stores the
 * contact, legal and follow-us data, then starts SupportCenterActivity, so that data is in place
 * when the screen is created. findText, waitForText and click let a test find a view by its
 * visible text and click it.
 */
package via.rider.activities.support;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.content.Context;

import org.robolectric.Robolectric;

import java.io.IOException;

import backend.RiderBackend;
import backend.Riders;
import via.rider.ViaRiderApplication;
import via.rider.frontend.entity.location.LocationInfo;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.GetRiderConfigurationResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.repository.CityRepository;
import via.rider.testing.BackendRule;

/** What the support tests share: a signed-in rider in a known city, the support centre, finding views by text. */
public final class SupportScreens {
    /** Call and email contacts (email for all riders and for the "vans" sub-service), legal links, follow-us pages. */
    public static SupportCenterActivity openSupportCenter(RiderBackend backend) throws IOException {
        Context app = ViaRiderApplication.getInstance();
        // Two follow-us entries are added as three-element arrays: the first has a null third
        // element and the second has a value there, so both shapes are covered.
        backend.support.followUs.add(new String[]{"Facebook", "https://facebook.example/rider", null});
        backend.support.followUs.add(new String[]{"Instagram", "https://instagram.example/rider", "rider"});
        // The configuration is parsed from JSON and saved before the activity is built, so the
        // screen reads it when created. It offers one default phone and three email options: a
        // default, "vans" and "taxi".
        RiderConfigurationRepository.getInstance(app).save(BaseRequest.MAPPER.readValue("{\"contactSupportConfigurations\": {"
                + "\"header\": \"How can we help?\", \"contactSupportItems\": {"
                + "\"callDetails\": {\"title\": \"Call us\", \"options\": [{\"phone\": \"+15550009999\", \"isDefault\": true}]},"
                + "\"emailDetails\": {\"title\": \"Email us\", \"showDefault\": true, \"options\": ["
                + "{\"mail\": \"help@rider.example\", \"isDefault\": true}, {\"mail\": \"vans@rider.example\", \"subServiceName\": \"vans\"},"
                + "{\"mail\": \"taxi@rider.example\", \"subServiceName\": \"taxi\"}]}},"
                + "\"legalItems\": [{\"title\": \"Legal\", \"links\": [{\"id\": \"terms\", \"label\": \"Terms of use\","
                + "\"url\": \"https://rider.example/terms\"}, {\"id\": \"blank\", \"label\": \"\", \"url\": \"https://rider.example/x\"}]}]}}",
                GetRiderConfigurationResponse.class));
        // The account lists a single active sub-service of type "Vans". The "taxi" email option
        // therefore has no matching active sub-service.
        ViaRiderApplication.getInstance().getAccountRepository().setAccountResponse(
                BaseRequest.MAPPER.readValue("{\"activeSubServices\": [{\"type\": \"Vans\"}]}", GetAccountResponse.class));
        // setup() takes the activity through create, start and resume, so its views exist when it
        // is returned; "side_menu" is the source passed to createIntent.
        return Robolectric.buildActivity(SupportCenterActivity.class, SupportCenterActivity.createIntent(app, "side_menu")).setup().get();
    }

    public static Riders.Rider signIn(RiderBackend backend, String firstName) {
        String email = firstName.toLowerCase() + "@example.com";
        Riders.Rider rider = backend.riders.create(email, "secret1", firstName, "Lee", "+15550001111");
        BackendRule.signIn(email, "secret1");
        new CityRepository(ViaRiderApplication.getInstance()).save(new LocationInfo(1, "Springfield"));
        return rider;
    }

    /** The shown text view whose text starts with the given text, or null. */
    public static TextView findText(View root, String text) {
        // The match is a prefix match and only counts views whose isShown() is true, meaning the
        // view and all its ancestors are visible and attached.
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().startsWith(text)) {
            return (TextView) root;
        }
        // The search is depth-first in child order, so when several views match, the first one in
        // layout order wins.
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

    /**
     * The second search is needed because waitFor only reports that a match exists; it returns no
     * view.
     */
    public static TextView waitForText(Activity activity, String text) {
        BackendRule.waitFor(() -> findText(activity.getWindow().getDecorView(), text) != null);
        return findText(activity.getWindow().getDecorView(), text);
    }

    /** Clicks the text's view, or the row that holds it. */
    public static void click(Activity activity, String text) {
        View view = waitForText(activity, text);
        // The parent chain is climbed until a clickable view is found, so text inside a clickable
        // row clicks that row.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        // performClick returns true only when an OnClickListener ran, so this also checks that
        // something handles the click.
        assertTrue(view.performClick());
    }
}
