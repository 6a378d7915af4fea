/*
 * Form for one favorite address. It has a name field and an address card; tapping the card goes to
 * the caller's click listener. openSuggestions swaps the card for the search panel, and
 * animateSuggestionsOut swaps them back. As an AddressSearchView it gives the search input,
 * suggestions list, progress bar and no-results text to the caller that runs the search. The
 * AddressType arguments are ignored, since there is only one address.
 */
package via.rider.components.map;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bubble.dan.R;
import via.rider.adapters.AddressSuggestionsAdapter;
import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.interfaces.AddressSearchView;
import via.rider.model.AddressType;
import via.rider.model.SerializableFavorite;

/**
 * The favorite's form over the map: its name (fixed for home and work), the address card (the map pin's
 * address, or the chosen place) and, once the card is tapped, the address search with its suggestions.
 */
public class FavoritesAddressView extends LinearLayout implements AddressSearchView {
    private final CustomEditText nameInput;
    private final View addressCard;
    private final CustomTextView addressText;
    private final View searchPanel;
    private final CustomEditText searchInput;
    private final ProgressBar searchProgress;
    private final View clearSearch;
    private final RecyclerView suggestions;
    private final View noResults;
    /**
     * One flag covers every AddressType, since the form has only one address.
     */
    private boolean locationUpdatesEnabled;

    public FavoritesAddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.favorites_address_view, this, true);
        nameInput = findViewById(R.id.etFavoriteName);
        addressCard = findViewById(R.id.pu_do_card_view);
        addressText = findViewById(R.id.tvFavoriteAddress);
        searchPanel = findViewById(R.id.llFavoriteSearch);
        searchInput = findViewById(R.id.etFavoriteSearch);
        searchProgress = findViewById(R.id.pbFavoriteSearch);
        clearSearch = findViewById(R.id.ivFavoriteSearchClear);
        suggestions = findViewById(R.id.rvFavoriteSuggestions);
        noResults = findViewById(R.id.tvFavoriteNoResults);
        suggestions.setLayoutManager(new LinearLayoutManager(context));
        // Clearing the search sets the text to empty, which also fires the watchers added through
        // setTextChangeListener.
        clearSearch.setOnClickListener(v -> searchInput.setText(""));
    }

    /** Home (2) and work (1) keep their own names; other favorites (0) are named by the rider. */
    public void setup(int favoriteType, boolean pinMarker) {
        // Home and work disable the name field. setEditInfo then leaves the fixed name, so call
        // setup before setEditInfo.
        boolean named = favoriteType == 2 || favoriteType == 1;
        if (named) nameInput.setText(favoriteType == 2 ? R.string.favorites_home : R.string.favorites_work);
        nameInput.setEnabled(!named);
    }

    public void setEditInfo(SerializableFavorite favorite) {
        // A null favorite leaves the form as it is.
        if (favorite == null) return;
        if (nameInput.isEnabled()) nameInput.setText(favorite.getName());
        addressText.setText(favorite.getDesc());
    }

    public void setOnSearchFavoriteAddressClickListener(OnClickListener listener) {
        addressCard.setOnClickListener(listener);
    }

    public String getFavoriteName() {
        // Returns the name trimmed, or an empty string when the field has no text object.
        return nameInput.getText() == null ? "" : nameInput.getText().toString().trim();
    }

    public String getFavoriteAddress() {
        // Returns the card's text, which setAddress or setEditInfo put there, not the search
        // input.
        return addressText.getText().toString();
    }

    public void setAddress(String address) {
        addressText.setText(address);
    }

    public void focusFavoriteName() {
        nameInput.requestFocus();
    }

    public void setClearAddressVisibility(int visibility) {
        clearSearch.setVisibility(visibility);
    }

    @Override
    public void setSearchTerm(AddressType type, String term) {
        searchInput.setText(term);
        // Moves the cursor to the end of the term. The term must not be null, since its length is
        // read.
        searchInput.setSelection(term.length());
    }

    @Override
    public void openSuggestions(AddressType type) {
        addressCard.setVisibility(GONE);
        // Resets alpha to 1 because animateSuggestionsOut leaves the panel faded to 0.
        searchPanel.setAlpha(1f);
        searchPanel.setVisibility(VISIBLE);
        searchInput.requestFocus();
        // Casts the context to Activity, so the view must be inflated with an Activity context.
        KeyboardUtils.showKeyboard((android.app.Activity) getContext());
    }

    @Override
    public void setNoResultsVisible(boolean visible) {
        noResults.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void setSearchAddressProgressVisibility(int visibility) {
        searchProgress.setVisibility(visibility);
    }

    @Override
    public String getAddressInput() {
        return searchInput.getText() == null ? "" : searchInput.getText().toString();
    }

    @Override
    public String getAddressText(AddressType type) {
        return getFavoriteAddress();
    }

    @Override
    public void setTextChangeListener(TextWatcher watcher) {
        // Adds a watcher rather than replacing one, so each call stacks another watcher on the
        // search input.
        searchInput.addTextChangedListener(watcher);
    }

    @Override
    public void setKeyBackListener(KeyBackListener listener) {
        searchInput.setOnKeyListener((v, keyCode, event) -> {
            // Consumes only the back key's release and calls the listener then. The press and any
            // other key return false and go on as usual.
            if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) return false;
            listener.onKeyBack();
            return true;
        });
    }

    /** Fades the search out, then shows the address card again and tells the listener. */
    @Override
    public void animateSuggestionsOut(AddressType type, Animator.AnimatorListener listener) {
        searchPanel.animate().alpha(0f).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removes the listener, since the panel's ViewPropertyAnimator keeps it and would
                // call it again at the end of later animations.
                searchPanel.animate().setListener(null);
                searchPanel.setVisibility(GONE);
                // The card shows again only when the fade ends, so the two never show together
                // during the animation.
                addressCard.setVisibility(VISIBLE);
                listener.onAnimationEnd(animation);
            }
        });
    }

    @Override
    public void setInputType(int inputType) {
        searchInput.setInputType(inputType);
    }

    @Override
    public void setAddressSuggestionsAdapter(AddressSuggestionsAdapter adapter) {
        suggestions.setAdapter(adapter);
    }

    @Override
    public void setLocationUpdatesEnabled(boolean enabled, AddressType type) {
        locationUpdatesEnabled = enabled;
    }

    @Override
    public boolean isLocationUpdatesEnabled(AddressType type) {
        return locationUpdatesEnabled;
    }

    @Override
    public View getAddressView() {
        // Returns the search input, not the whole form, as the address view.
        return searchInput;
    }
}
