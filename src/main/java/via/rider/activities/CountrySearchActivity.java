/*
 * Builds the country list once in onCreate: the country passed in comes first, then every region
 * libphonenumber supports, skipping the passed one so that it appears only once. Each change to
 * the search box reruns filter, which rebuilds both the adapter's rows and the parallel shown list
 * from the full list. A tap reads shown at the tapped position, returns that country as the result
 * and closes the screen.
 */
package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import bubble.dan.R;
import via.rider.components.SimpleTextWatcher;
import via.rider.configurations.Country;
import via.rider.util.CountryResolver;

/**
 * Picks the country of a phone number: every country with its calling code, the current one first,
 * narrowed by a search on the name or the code. The pick is the result's "result.selected.country.extra".
 */
public class CountrySearchActivity extends BaseActivity2 {
    /**
     * The full list in display order, built once and never filtered.
     */
    private final List<Country> countries = new ArrayList<>();
    /**
     * The countries behind the current rows, index for index with the adapter's items; the click
     * handler relies on that alignment.
     */
    private final List<Country> shown = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Country original = (Country) getIntent().getSerializableExtra("original.country.extra");
        if (original != null) {
            countries.add(original);
        }
        // A TreeSet orders the region codes alphabetically, so the list follows ISO codes rather
        // than display names.
        for (String region : new TreeSet<>(PhoneNumberUtil.getInstance().getSupportedRegions())) {
            if (original == null || !region.equals(original.getIso())) {
                countries.add(CountryResolver.getCountryByIso(this, region));
            }
        }
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView list = findViewById(R.id.lvCountries);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().putExtra("result.selected.country.extra", shown.get(position)));
            finish();
        });
        EditText search = findViewById(R.id.etSearch);
        search.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString());
            }
        });
        // An empty query matches every country, because any string contains the empty string, so
        // the whole list shows before anything is typed.
        filter("");
    }

    private static String nameOf(Country country) {
        return new Locale("", country.getIso()).getDisplayCountry();
    }

    private void filter(String query) {
        // Trimmed and lowercased in the default locale, as the names are, so in an English locale
        // both "GER" and " ger" match Germany, Niger and Nigeria; the phone code is compared as it
        // stands.
        String text = query.trim().toLowerCase(Locale.getDefault());
        shown.clear();
        adapter.clear();
        for (Country country : countries) {
            if (nameOf(country).toLowerCase(Locale.getDefault()).contains(text) || country.getPhoneCode().contains(text)) {
                shown.add(country);
                adapter.add(nameOf(country) + " (" + country.getPhoneCode() + ")");
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_country_search;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_back_arrow;
    }
}
