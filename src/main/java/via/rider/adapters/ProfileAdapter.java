/*
 * Lists ProfileItem entries in the platform two-line row. The first line is the persona type's
 * text resource. The second line is the email, or the payment method's name when payment display
 * is on and the item has one. Taps pass the whole item to ProfileItemClickListener. setItems swaps
 * the list and rebinds everything; clearItems swaps in a new empty list and leaves the old one
 * unchanged.
 */
package via.rider.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import via.rider.model.ProfileItem;
import via.rider.util.ProfileUtils;

/** The rider's profiles: each one's name and email, and its default payment method when asked for. */
public class ProfileAdapter extends RecyclerView.Adapter<ProfileAdapter.Holder> {
    private final Activity activity;
    private ArrayList<ProfileItem> items;
    /**
     * Set at construction and never changed.
     */
    private final boolean showPaymentMethod;
    private final ProfileItemClickListener listener;

    public interface ProfileItemClickListener {
        void onItemClicked(ProfileItem item);
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }

    public ProfileAdapter(Activity activity, ArrayList<ProfileItem> items, boolean showPaymentMethod, ProfileItemClickListener listener) {
        this.activity = activity;
        this.items = items;
        this.showPaymentMethod = showPaymentMethod;
        this.listener = listener;
    }

    /**
     * Stores the given list itself rather than a copy.
     */
    public void setItems(ArrayList<ProfileItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void clearItems() {
        setItems(new ArrayList<>());
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ProfileItem item = items.get(position);
        ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(item.getPersonaInfo().getPersonaType().getTextId());
        String details = item.getPersonaInfo().getEmail();
        // An item with no payment method falls back to the email, even when payment display is on.
        if (showPaymentMethod && item.getPaymentMethod() != null) {
            details = ProfileUtils.getPaymentMethodDisplayName(item.getPaymentMethod());
        }
        ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(details);
        holder.itemView.setOnClickListener(v -> listener.onItemClicked(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
