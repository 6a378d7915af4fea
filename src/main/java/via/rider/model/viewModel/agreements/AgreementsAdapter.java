/*
 * Shows each agreement as a checkbox row, but keeps none of the checked state itself. Each bind
 * asks the Listener whether the agreement is checked, and the Listener hears the rider's toggles
 * and info clicks. The Listener is therefore the one owner of what is accepted.
 */
package via.rider.model.viewModel.agreements;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.core.widget.CompoundButtonCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import bubble.dan.R;
import via.rider.frontend.entity.rider.configurations.Agreement;

/** A row per agreement: a checkbox with its text (in the agreement's colour, else the default) and an info button. */
public class AgreementsAdapter extends RecyclerView.Adapter<AgreementsAdapter.Holder> {
    public interface Listener {
        void onCheckedChanged(Agreement agreement, boolean checked);

        void onInfoClick(Agreement agreement);

        boolean isChecked(Agreement agreement);
    }

    /**
     * Read on every bind and size query, so a change to this list shows only after the adapter is
     * notified.
     */
    private final List<Agreement> agreements;
    /**
     * Fallback tint for agreements whose own checkbox colour is 0.
     */
    private final int color;
    private final Listener listener;

    public AgreementsAdapter(List<Agreement> agreements, int color, Listener listener) {
        this.agreements = agreements;
        this.color = color;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_agreement, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Agreement agreement = agreements.get(position);
        // The old listener is removed first, so that setChecked on a recycled row is not reported
        // to the Listener as the rider's toggle for the previously bound agreement.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(listener.isChecked(agreement));
        holder.checkBox.setText(agreement.getText());
        CompoundButtonCompat.setButtonTintList(holder.checkBox,
                ColorStateList.valueOf(agreement.getCheckboxColor() != 0 ? agreement.getCheckboxColor() : color));
        // The lambda captures this position's agreement, so a recycled holder always reports the
        // agreement it was last bound to.
        holder.checkBox.setOnCheckedChangeListener((button, checked) -> listener.onCheckedChanged(agreement, checked));
        holder.info.setOnClickListener(v -> listener.onInfoClick(agreement));
    }

    @Override
    public int getItemCount() {
        return agreements.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final CheckBox checkBox;
        final View info;

        Holder(View view) {
            super(view);
            checkBox = view.findViewById(R.id.cbAgreement);
            info = view.findViewById(R.id.ivAgreementInfo);
        }
    }
}
