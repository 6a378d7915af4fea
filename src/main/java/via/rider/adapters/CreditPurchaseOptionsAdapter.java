/*
 * Shows each CreditPurchaseOption title in a single-line row, highlights one row and passes taps
 * to OnOptionClickListener with the row's current position. The highlighted index is fixed at
 * construction. setPurchaseEnabled can later turn every row on or off, and it rebinds the whole
 * list.
 */
package via.rider.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import via.rider.frontend.entity.purchase.CreditPurchaseOption;

/** The ride credit options for sale; a tap buys one while purchases are enabled. */
public class CreditPurchaseOptionsAdapter extends RecyclerView.Adapter<CreditPurchaseOptionsAdapter.Holder> {
    private final Activity activity;
    private final List<CreditPurchaseOption> options;
    private final OnOptionClickListener listener;
    /**
     * An index outside 0..size-1 highlights no row.
     */
    private final int selectedPosition;
    private boolean purchaseEnabled;

    public interface OnOptionClickListener {
        void onOptionClicked(CreditPurchaseOption option, int position);
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }

    public CreditPurchaseOptionsAdapter(Activity activity, List<CreditPurchaseOption> options, OnOptionClickListener listener,
                                        int selectedPosition, boolean purchaseEnabled) {
        this.activity = activity;
        this.options = options;
        this.listener = listener;
        this.selectedPosition = selectedPosition;
        this.purchaseEnabled = purchaseEnabled;
    }

    public void setPurchaseEnabled(boolean purchaseEnabled) {
        this.purchaseEnabled = purchaseEnabled;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        CreditPurchaseOption option = options.get(position);
        ((TextView) holder.itemView).setText(option.getTitle());
        holder.itemView.setSelected(position == selectedPosition);
        // A disabled view does not run its click listener, so no option is reported while
        // purchases are off.
        holder.itemView.setEnabled(purchaseEnabled);
        // The position is read at tap time, not bind time, so it follows the row if items have
        // moved. It can be RecyclerView.NO_POSITION (-1) while a layout change is pending.
        holder.itemView.setOnClickListener(v -> listener.onOptionClicked(option, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return options.size();
    }
}
