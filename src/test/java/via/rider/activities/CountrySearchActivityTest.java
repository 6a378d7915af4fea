/*
 * Opens the country search the way the country view model does from the forgot-password screen,
 * then runs it on its own. The test checks that the current country is listed first, that typing a
 * dialing code filters the list, and that a click returns the chosen country as an OK result.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.lifecycle.ViewModelProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import bubble.dan.R;
import via.rider.configurations.Country;
import via.rider.model.viewModel.CountrySearchViewModel;
import via.rider.util.CountryResolver;

@RunWith(RobolectricTestRunner.class)
public class CountrySearchActivityTest {

    @Test
    public void picksTheCountryOfAPhoneNumberFromTheSearch() {
        ForgotPasswordActivity host = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        Country us = CountryResolver.getCountryByIso(host, "US");
        // Starts the search for a result and passes US as the current country.
        new ViewModelProvider(host).get(CountrySearchViewModel.class).openCountrySearch(host, us);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // Request code 2 is the value the host must match when the result comes back.
        assertEquals(2, started.requestCode);
        Intent search = started.intent;

        ActivityController<CountrySearchActivity> controller = Robolectric.buildActivity(CountrySearchActivity.class, search).setup();
        CountrySearchActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.lvCountries);
        // A row is written as the country name followed by its dialing code in parentheses.
        assertEquals("the current country comes first", "United States (+1)", list.getAdapter().getItem(0));

        ((EditText) activity.findViewById(R.id.etSearch)).setText("+972");
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The chosen Country comes back as a Serializable extra stored under this key.
        Country picked = (Country) shadowOf(activity).getResultIntent().getSerializableExtra("result.selected.country.extra");
        assertEquals("IL", picked.getIso());
        assertEquals("+972", picked.getPhoneCode());
    }
}
