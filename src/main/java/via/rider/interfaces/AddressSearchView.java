package via.rider.interfaces;

import android.animation.Animator;
import android.text.TextWatcher;
import android.view.View;

import via.rider.adapters.AddressSuggestionsAdapter;
import via.rider.model.AddressType;

/** A view where the rider types an address and picks one of the suggestions. */
public interface AddressSearchView {
    interface KeyBackListener {
        void onKeyBack();
    }

    void setSearchTerm(AddressType type, String term);

    void openSuggestions(AddressType type);

    void setNoResultsVisible(boolean visible);

    void setSearchAddressProgressVisibility(int visibility);

    /** The text typed in the search field. */
    String getAddressInput();

    /** The address shown for the type. */
    String getAddressText(AddressType type);

    void setTextChangeListener(TextWatcher watcher);

    void setKeyBackListener(KeyBackListener listener);

    void animateSuggestionsOut(AddressType type, Animator.AnimatorListener listener);

    void setInputType(int inputType);

    void setAddressSuggestionsAdapter(AddressSuggestionsAdapter adapter);

    /** Whether moving the map changes the address shown for the type. */
    void setLocationUpdatesEnabled(boolean enabled, AddressType type);

    boolean isLocationUpdatesEnabled(AddressType type);

    View getAddressView();
}
