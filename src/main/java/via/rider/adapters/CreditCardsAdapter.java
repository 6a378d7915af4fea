/*
 * Binds a RecyclerView of payment-method rows followed by two fixed text rows, and sends every tap
 * to the PaymentMethodActionListener. The list is stored as given, not copied, and the adapter
 * only reads it, so whoever changes it must notify the adapter. The checked row is worked out from
 * defaultCardId. The setters for defaultCardId and defaultSelectionEnabled rebind every row, so
 * the radio state and its enablement change together.
 */
package via.rider.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import bubble.dan.R;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.listeners.PaymentMethodActionListener;
import via.rider.util.ProfileUtils;

/**
 * The rider's payment methods, each with its default mark, edit and remove actions, then the rows that add a
 * method and open promo codes. Inside a profile flow methods are only picked, not removed.
 */
public class CreditCardsAdapter extends RecyclerView.Adapter<CreditCardsAdapter.Holder> {
    private final Activity activity;
    private final ProfileUtils.ProfilesFlow profilesFlow;
    private final List<PaymentMethodDetails> methods;
    /**
     * -1 means no explicit choice, so each method's own isDefault flag decides which row is
     * checked.
     */
    private long defaultCardId;
    /**
     * When false, the radio buttons are disabled but still show their checked state.
     */
    private boolean defaultSelectionEnabled = true;
    private final PaymentMethodActionListener listener;

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }

    public CreditCardsAdapter(Activity activity, ProfileUtils.ProfilesFlow profilesFlow, List<PaymentMethodDetails> methods, long defaultCardId,
                              PaymentMethodActionListener listener) {
        this.activity = activity;
        this.profilesFlow = profilesFlow;
        this.methods = methods;
        this.defaultCardId = defaultCardId;
        this.listener = listener;
    }

    public void setDefaultCardId(long defaultCardId) {
        this.defaultCardId = defaultCardId;
        notifyDataSetChanged();
    }

    public void setDefaultSelectionEnabled(boolean enabled) {
        defaultSelectionEnabled = enabled;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the end of methods get type 1, which covers the add row and the promo
        // row. With 3 methods, positions 3 and 4 are type 1.
        return position < methods.size() ? 0 : 1;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1 rows use the platform single-line layout, whose root is itself a TextView;
        // onBindViewHolder relies on this when it casts.
        int layout = viewType == 0 ? R.layout.payment_method_item : android.R.layout.simple_list_item_1;
        return new Holder(LayoutInflater.from(activity).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        if (position >= methods.size()) {
            // The first extra row (position == size) adds a method, and the second (size + 1)
            // opens promo codes.
            boolean add = position == methods.size();
            ((TextView) holder.itemView).setText(add ? R.string.add_payment_method : R.string.promo_codes);
            holder.itemView.setOnClickListener(v -> {
                if (add) listener.onAddPaymentMethod(); else listener.onPromoCodesClicked();
            });
            return;
        }
        PaymentMethodDetails method = methods.get(position);
        RadioButton defaultButton = holder.itemView.findViewById(R.id.rbDefault);
        defaultButton.setText(ProfileUtils.getPaymentMethodDisplayName(method));
        // A row is checked when its id equals defaultCardId, or, when defaultCardId is -1, when
        // the method reports itself default. With defaultCardId 42, only the method with id 42 is
        // checked, whatever the isDefault flags say.
        defaultButton.setChecked(method.getId() == defaultCardId || (defaultCardId == -1 && method.isDefault()));
        defaultButton.setEnabled(defaultSelectionEnabled);
        defaultButton.setOnClickListener(v -> listener.onSetDefaultPaymentMethod(method));
        holder.itemView.findViewById(R.id.btnEdit).setOnClickListener(v -> listener.onEditPaymentMethod(method));
        View remove = holder.itemView.findViewById(R.id.btnRemove);
        // The remove button is shown only when profilesFlow is null.
        remove.setVisibility(profilesFlow == null ? View.VISIBLE : View.GONE);
        remove.setOnClickListener(v -> listener.onRemovePaymentMethod(method));
    }

    @Override
    public int getItemCount() {
        // The two extra rows are always counted, so an empty list still shows the add row and the
        // promo row.
        return methods.size() + 2;
    }
}
