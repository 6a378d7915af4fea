/*
 * Opens the country search screen for picking a country and passes it the currently selected
 * Country.
 */
package via.rider.model.viewModel

import android.app.Application
import android.content.Intent

import androidx.lifecycle.AndroidViewModel

import via.rider.activities.BaseActivity2
import via.rider.activities.CountrySearchActivity
import via.rider.configurations.Country

class CountrySearchViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Launches through BaseActivity2.launchActivityForResult with request code 2, so the picked
     * result returns to the calling activity under that code; the current Country travels as the
     * "original.country.extra" extra.
     */
    fun openCountrySearch(activity: BaseActivity2, country: Country) {
        val newCountryCodeIntent = Intent(
            activity,
            CountrySearchActivity::class.java
        )
        newCountryCodeIntent.putExtra("original.country.extra", country)
        activity.launchActivityForResult(newCountryCodeIntent, 2)
    }
}
