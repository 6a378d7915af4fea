/*
 * Binds Leanplum inbox messages into rows and reports taps through InboxItemListener, which
 * decides what read, click and delete do. updateMessages swaps in a whole new list and rebinds
 * every row; until then the constructor's list is used. A null list shows as no rows.
 */
package via.rider.adapters;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.leanplum.LeanplumInboxMessage;

import java.util.ArrayList;
import java.util.List;

import bubble.dan.R;

/** The inbox rows: title, text, delivery time and an unread mark; a row tap reads, its bin deletes. */
public class InboxAdapter extends RecyclerView.Adapter<InboxAdapter.ViewHolder> {

    public interface InboxItemListener {
        void onItemDelete(LeanplumInboxMessage message);

        void onItemClick(LeanplumInboxMessage message);

        void onItemRead(LeanplumInboxMessage message);
    }

    private final Context context;
    private final InboxItemListener listener;
    /**
     * Not final, so updateMessages can replace it. It may be null, which getItemCount treats as
     * empty.
     */
    private List<LeanplumInboxMessage> messages;

    public InboxAdapter(Context context, ArrayList<LeanplumInboxMessage> messages, InboxItemListener listener) {
        this.context = context;
        this.messages = messages;
        this.listener = listener;
    }

    /**
     * Keeps the passed list itself, not a copy, so later changes to it appear on the next bind.
     */
    public void updateMessages(List<LeanplumInboxMessage> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.inbox_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        LeanplumInboxMessage message = messages.get(position);
        holder.title.setText(message.getTitle());
        holder.subtitle.setText(message.getSubtitle());
        // A missing delivery time leaves the date blank. Otherwise the time is shown relative to
        // now, for example "5 minutes ago".
        holder.date.setText(message.getDeliveryTimestamp() == null ? null
                : DateUtils.getRelativeTimeSpanString(message.getDeliveryTimestamp().getTime()));
        // INVISIBLE rather than GONE keeps the mark's space in the layout, so read and unread rows
        // give their text the same room.
        holder.unread.setVisibility(message.isRead() ? View.INVISIBLE : View.VISIBLE);
        // An unread message is read by its first tap; later taps are plain clicks.
        holder.itemView.setOnClickListener(v -> {
            // isRead is checked at tap time. The unread mark changes only after the listener
            // updates the message and the row is bound again.
            if (message.isRead()) {
                listener.onItemClick(message);
            } else {
                listener.onItemRead(message);
            }
        });
        holder.delete.setOnClickListener(v -> listener.onItemDelete(message));
    }

    @Override
    public int getItemCount() {
        return messages == null ? 0 : messages.size();
    }

    /**
     * Looks up each row's views once, when the holder is created, so binding does not search the
     * view tree again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subtitle;
        final TextView date;
        final View unread;
        final View delete;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tvInboxTitle);
            subtitle = view.findViewById(R.id.tvInboxSubtitle);
            date = view.findViewById(R.id.tvInboxDate);
            unread = view.findViewById(R.id.ivInboxUnread);
            delete = view.findViewById(R.id.ivInboxDelete);
        }
    }
}
