/*
 * Fetches the rider's tickets each time the screen is created and pages through them in a
 * ViewPager2, one TicketPageFragment per ticket. An empty list shows the no-tickets text above an
 * empty pager. Errors go to the base class's API error handling and leave the pager without an
 * adapter.
 */
package via.rider.activities.tickets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import java.util.List;

import bubble.dan.R;
import via.rider.activities.BaseActivity;
import via.rider.fragments.tickets.TicketPageFragment;
import via.rider.frontend.entity.rider.tickets.TicketInfo;
import via.rider.frontend.request.GetTicketsRequest;

/** The rider's tickets, one page per ticket. */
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
        ViewPager2 pages = findViewById(R.id.vpTickets);
        new GetTicketsRequest(getWhoAmI(), getCityId(), getClientDetails(), response -> {
            List<TicketInfo> tickets = response.getTickets();
            findViewById(R.id.tvNoTickets).setVisibility(tickets.isEmpty() ? View.VISIBLE : View.GONE);
            // The adapter is made only once the answer arrives and reads the list it captured, so
            // the page count and contents always match that answer.
            pages.setAdapter(new FragmentStateAdapter(this) {
                @NonNull
                @Override
                public Fragment createFragment(int position) {
                    // Pages are built on demand by position, from 0 to tickets.size() - 1.
                    return new TicketPageFragment(tickets.get(position), null);
                }

                @Override
                public int getItemCount() {
                    return tickets.size();
                }
            });
        }, error -> handleApiError(error, null)).send();
    }
}
