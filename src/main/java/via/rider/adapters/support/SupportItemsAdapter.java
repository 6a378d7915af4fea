/*
 * Builds support rows from SupportModel entries and binds each as one of three kinds, checking in
 * order for a support action, then an account, then account info. Every tap goes to
 * SupportItemsListener. The same list is also handed to the sticky-headers library through
 * getAdapterData, so it backs both the rows and the header lookup. All rows share one layout and
 * are recycled, which is why each bind resets the link container before filling it.
 */
package via.rider.adapters.support;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler;

import java.util.List;

import bubble.dan.R;
import via.rider.frontend.entity.support.SupportAction;
import via.rider.frontend.entity.support.account.AccountInfo;
import via.rider.frontend.entity.support.account.SupportAccount;
import via.rider.frontend.entity.support.account.SupportLink;
import via.rider.model.support.SupportModel;

/**
 * The support centre's rows: a support action, a call or email contact, or a group of legal links
 * that opens on a tap.
 */
public class SupportItemsAdapter extends RecyclerView.Adapter<SupportItemsAdapter.ViewHolder> implements StickyHeaderHandler {
    public interface SupportItemsListener {
        void onSupportActionClick(SupportAction supportAction);

        void onSupportOptionSelected(SupportAccount supportAccount);

        void onLegalLinkClicked(SupportLink supportLink);

        void scrollToItem(int position);
    }

    private final List<SupportModel> items;
    private final SupportItemsListener listener;

    public SupportItemsAdapter(List<SupportModel> items, SupportItemsListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public List<?> getAdapterData() {
        return items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.support_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SupportModel item = items.get(position);
        // A recycled holder may still hold links and an open state from its previous item, so both
        // are cleared first.
        holder.links.removeAllViews();
        holder.links.setVisibility(View.GONE);
        // An item with both an action and an account is bound as an action. Account info is used
        // only when both are null.
        if (item.getSupportAction() != null) {
            holder.title.setText(item.getSupportAction().getActionInfo().getTitle());
            holder.title.setOnClickListener(v -> listener.onSupportActionClick(item.getSupportAction()));
        } else if (item.getAccount() != null) {
            holder.title.setText(item.getAccount().getTitle());
            holder.title.setOnClickListener(v -> listener.onSupportOptionSelected(item.getAccount()));
        } else {
            // This branch relies on account info being present, since neither earlier branch
            // matched.
            AccountInfo info = item.getAccountInfo();
            holder.title.setText(info.getTitle());
            for (SupportLink link : info.getLinks()) {
                // Each link row is inflated with attachToRoot false and added by hand, so each one
                // gets its own click listener.
                TextView row = (TextView) LayoutInflater.from(holder.itemView.getContext()).inflate(R.layout.support_sheet_row, holder.links, false);
                row.setText(link.getLabel());
                row.setOnClickListener(v -> listener.onLegalLinkClicked(link));
                holder.links.addView(row);
            }
            holder.title.setOnClickListener(v -> {
                // The title toggles the links. A first tap shows them and scrolls the list to this
                // row; a second tap hides them without scrolling.
                boolean open = holder.links.getVisibility() != View.VISIBLE;
                holder.links.setVisibility(open ? View.VISIBLE : View.GONE);
                if (open) {
                    // The position is read at tap time, so the scroll goes to where the row is
                    // now.
                    listener.scrollToItem(holder.getAdapterPosition());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final LinearLayout links;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tvSupportItemTitle);
            links = view.findViewById(R.id.llSupportItemLinks);
        }
    }
}
