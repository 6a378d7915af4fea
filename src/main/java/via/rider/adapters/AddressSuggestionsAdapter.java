/*
 * Binds a flat list of SerializableSuggestion rows, where the suggestion type decides between a
 * section header and a tappable place. Header rows show one of three titles and take no clicks.
 * Place rows show the address, the name when it is not empty, and report taps to the listener.
 * setSuggestions replaces the whole list and redraws every row.
 */
package via.rider.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import bubble.dan.R;
import via.rider.model.AddressType;
import via.rider.model.SerializableFavorite;
import via.rider.model.SerializableSuggestion;

/** The address suggestions: section headers, and places the rider can tap. */
public class AddressSuggestionsAdapter extends RecyclerView.Adapter<AddressSuggestionsAdapter.Holder> {
    private final LayoutInflater inflater;
    private final OnSuggestionClickListener listener;
    /**
     * Kept by reference, not copied; it must not be null, since getItemCount reads its size.
     */
    private List<SerializableSuggestion> suggestions;

    public interface OnSuggestionClickListener {
        void onSuggestionClicked(SerializableSuggestion suggestion);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView header, name, address;

        Holder(View view) {
            super(view);
            header = view.findViewById(R.id.tvSuggestionHeader);
            name = view.findViewById(R.id.tvSuggestionName);
            address = view.findViewById(R.id.tvSuggestionAddress);
        }
    }

    public AddressSuggestionsAdapter(Context context, ArrayList<SerializableSuggestion> suggestions, AddressType type, OnSuggestionClickListener listener) {
        inflater = LayoutInflater.from(context);
        this.suggestions = suggestions;
        this.listener = listener;
    }

    public void setSuggestions(List<SerializableSuggestion> suggestions) {
        this.suggestions = suggestions;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return suggestions.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.address_suggestion_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        SerializableSuggestion suggestion = suggestions.get(position);
        int header;
        switch (suggestion.getSuggestionType()) {
            case SUGGESTION_TYPE_HEADER_FAVORITE: header = R.string.suggestions_header_favorites; break;
            case SUGGESTION_TYPE_HEADER_SUGGESTION: header = R.string.suggestions_header_places; break;
            case SUGGESTION_TYPE_HEADER_HISTORY: header = R.string.suggestions_header_history; break;
            // Any other type is a place row, marked by a header of 0.
            default: header = 0;
        }
        // The favourite is read for header rows too, so each suggestion in the list needs one.
        SerializableFavorite place = suggestion.getSerializableFavorite();
        // Every visibility is set on each bind because a holder can be reused between header and
        // place rows.
        holder.header.setVisibility(header != 0 ? View.VISIBLE : View.GONE);
        holder.name.setVisibility(header == 0 && !TextUtils.isEmpty(place.getName()) ? View.VISIBLE : View.GONE);
        holder.address.setVisibility(header == 0 ? View.VISIBLE : View.GONE);
        if (header != 0) holder.header.setText(header);
        holder.name.setText(place.getName());
        holder.address.setText(place.getDesc());
        // Header rows get a null listener, which also clears any click listener left from the
        // holder's earlier use as a place row.
        holder.itemView.setOnClickListener(header != 0 ? null : v -> listener.onSuggestionClicked(suggestion));
    }
}
