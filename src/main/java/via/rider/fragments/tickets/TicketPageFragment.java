/*
 * Shows a single ticket image, loaded from a URL with Glide, and switches among a progress
 * spinner, the ticket view and an error layout. The two-argument constructor puts the ticket info
 * and an optional error message into the argument bundle, and onCreate reads them back into fields
 * before onCreateView runs. onCreateView starts the image load, and the Glide listener decides
 * which layout becomes visible. An empty url goes straight to the error state.
 */
package via.rider.fragments.tickets;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import bubble.dan.R;
import via.rider.ViaRiderApplication;
import via.rider.analytics.logs.tickets.TicketsLoadUrlErrorAnalyticsEvent;
import via.rider.components.CustomTextView;
import via.rider.frontend.entity.rider.tickets.TicketInfo;
import via.rider.tracking.AnalyticsTracker;

public class TicketPageFragment extends Fragment {

    private TicketInfo ticketInfo;
    private ImageView ticketImageView;
    private String errorMessage;

    /**
     * The framework recreates fragments through this no-argument constructor, so all state must
     * come from the arguments bundle rather than from constructor fields.
     */
    public TicketPageFragment() {
    }

    /**
     * Values go into the arguments instead of fields so they survive recreation; onCreate reads
     * them back under the same two keys.
     */
    public TicketPageFragment(TicketInfo ticketInfo, String errorMessage) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("ticketInfo", ticketInfo);
        arguments.putString("errorMessage", errorMessage);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws if no bundle was ever set, so a fragment built with the empty
        // constructor alone fails here.
        ticketInfo = (TicketInfo) requireArguments().getSerializable("ticketInfo");
        errorMessage = requireArguments().getString("errorMessage");
    }

    /**
     * Sets the message both as text and as the layout's content description so screen readers
     * announce it. The default replaces errorMessage itself, so later calls reuse it.
     */
    private void showErrorState(ViewGroup rootView) {
        rootView.findViewById(R.id.ticket_view).setVisibility(View.GONE);
        rootView.findViewById(R.id.progress_layout).setVisibility(View.GONE);

        // Fall back to the default message when none was supplied
        if (TextUtils.isEmpty(errorMessage)) {
            errorMessage = getString(R.string.activity_tickets_error_loading_message);
        }

        rootView.findViewById(R.id.error_loading_layout).setContentDescription(errorMessage);
        ((CustomTextView) rootView.findViewById(R.id.errorViewMessage)).setText(errorMessage);
        rootView.findViewById(R.id.error_loading_layout).setVisibility(View.VISIBLE);
    }

    private void showTicketContent(ViewGroup rootView) {
        rootView.findViewById(R.id.progress_layout).setVisibility(View.GONE);
        rootView.findViewById(R.id.error_loading_layout).setVisibility(View.GONE);
        rootView.findViewById(R.id.ticket_view).setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_tickets_page, container, false);
        // The spinner stays visible until a load callback swaps layouts; with an empty url the
        // error layout is shown instead.
        rootView.findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);

        ticketImageView = (ImageView) rootView.findViewById(R.id.ticketImage);
        // A missing image view is treated like a missing url, and either one shows the error
        // layout.
        if (!TextUtils.isEmpty(ticketInfo.url) && ticketImageView != null) {

            // The fragment ties the request to this fragment's lifecycle.
            RequestBuilder<Drawable> requestBuilder = Glide.with(this)
                    .load(ticketInfo.url)
                    .fitCenter().dontAnimate();

            // Size the image to the screen minus the horizontal and vertical margins
            int width = getContext().getResources().getDisplayMetrics().widthPixels - getResources().getDimensionPixelSize(R.dimen.spacer_48) * 2;
            int height = getContext().getResources().getDisplayMetrics().heightPixels - getResources().getDimensionPixelSize(R.dimen.spacer_48);

            // Glide decodes at this fixed size rather than the view's measured size. For example,
            // a 1080x1920 screen with a 100px spacer gives 880x1820, because the width loses two
            // margins and the height loses one.
            requestBuilder = requestBuilder.override(width, height);

            requestBuilder.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    showErrorState(rootView);
                    AnalyticsTracker.getInstance().trackAnalyticsLog(new TicketsLoadUrlErrorAnalyticsEvent());
                    // Returning false leaves the target's default failure handling in place.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    showTicketContent(rootView);
                    // Returning false lets Glide still put the drawable into the image view.
                    return false;
                }
            });

            // The request only starts here, so the listener and override must already be applied.
            requestBuilder
                    .into(ticketImageView);

        } else {
            showErrorState(rootView);
        }

        return rootView;
    }

}
