package via.rider.activities.tickets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import bubble.dan.R;
import via.rider.activities.BaseActivity;
import via.rider.frontend.request.GetTicketsRequest;

/** The rider's tickets, one line per ticket type with how many. */
public class TicketsActivity extends BaseActivity {
    public static Intent createIntent(Context context) {
        return new Intent(context, TicketsActivity.class);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.tickets_activity;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = findViewById(R.id.lvTickets);
        list.setEmptyView(findViewById(R.id.tvNoTickets));
        new GetTicketsRequest(getWhoAmI(), getCityId(), getClientDetails(),
                response -> list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, response.getTickets())),
                error -> handleApiError(error, null)).send();
    }
}
