/*
 * onCreate needs a connection and a signed-in identity. Without either, it shows the no-connection
 * dialog, which closes the screen, and sends nothing. Otherwise it shows progress and requests the
 * ride history; the response's payment events feed a RecyclerView adapter, and the empty view
 * shows when there are none. Each row shows the date, route and amount, and a tap opens
 * HistoryDetailsActivity with the event and its ride details.
 */
package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import bubble.dan.R;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.history.PaymentEvent;
import via.rider.frontend.entity.history.RideHistoryDetails;
import via.rider.frontend.request.GetRideHistoryRequest;
import via.rider.frontend.response.GetRideHistoryResponse;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.util.DateFormatUtils;
import via.rider.util.DialogUtils;

/** The rider's past rides and payments, newest first; a tap opens the entry's details. */
public class HistoryActivity extends BaseRiderActivity {
    private RecyclerView historyList;
    private View progress;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        historyList = findViewById(R.id.rvHistory);
        historyList.setLayoutManager(new LinearLayoutManager(this));
        progress = findViewById(R.id.rlProgressLayout);
        emptyView = findViewById(R.id.tvHistoryEmpty);
        WhoAmI whoAmI = getWhoAmI();
        // The return skips the request, so the list stays empty until the dialog finishes the
        // screen.
        if (!ConnectivityUtils.isConnected(this) || whoAmI == null) {
            DialogUtils.showNoConnectionDialog(this, (dialog, which) -> finish());
            return;
        }
        progress.setVisibility(View.VISIBLE);
        // A failure hides the progress and goes to handleApiError with no callback of its own.
        new GetRideHistoryRequest(whoAmI, getCityId(), getClientDetails(), this::showHistory, error -> {
            progress.setVisibility(View.GONE);
            handleApiError(error, null);
        }).send();
    }

    private void showHistory(GetRideHistoryResponse response) {
        progress.setVisibility(View.GONE);
        List<PaymentEvent> events = response.getPaymentEvents();
        // The empty view shows only for an empty list; rows keep the order of the response.
        emptyView.setVisibility(events.isEmpty() ? View.VISIBLE : View.GONE);
        historyList.setAdapter(new HistoryAdapter(events));
    }

    private void openDetails(PaymentEvent event) {
        // The ride details may be null, as the adapter's null check allows, and are passed as they
        // are.
        launchActivity(new Intent(this, HistoryDetailsActivity.class)
                .putExtra("extra_history_element", event)
                .putExtra("extra_history_details_element", event.getRideHistoryDetails()));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_history;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_back_arrow;
    }

    private class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<PaymentEvent> events;

        HistoryAdapter(List<PaymentEvent> events) {
            this.events = events;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // An anonymous ViewHolder: each row's views are looked up by id at bind time instead
            // of being cached.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.history_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            PaymentEvent event = events.get(position);
            // Null for an event without a ride. The addresses show only when ride details exist
            // and have an origin; the first origin and the first destination are used, e.g.
            // origins [A, B] and destinations [C] give history_item_addresses filled with A and C.
            RideHistoryDetails ride = event.getRideHistoryDetails();
            ((TextView) holder.itemView.findViewById(R.id.tvHistoryItemDate)).setText(DateFormatUtils.formatDate(event.getEventTs()));
            ((TextView) holder.itemView.findViewById(R.id.tvHistoryItemAddresses)).setText(ride == null || ride.getOriginAddress().isEmpty()
                    ? "" : getString(R.string.history_item_addresses, ride.getOriginAddress().get(0), ride.getDestinationAddress().get(0)));
            ((TextView) holder.itemView.findViewById(R.id.tvHistoryItemAmount)).setText(event.getAmountStr());
            // A new listener is set on every bind, so a recycled row opens the event it currently
            // shows.
            holder.itemView.setOnClickListener(v -> openDetails(event));
        }

        @Override
        public int getItemCount() {
            return events.size();
        }
    }
}
