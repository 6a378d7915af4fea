/*
 * TicketPageFragment is hosted in a bare FragmentActivity with a ticket URL. The URL points to a
 * generated PNG, a file that does not exist, or nothing. Each test then waits until either the
 * ticket image or the error layout is visible. The image size checks show how the ticket is scaled
 * to fit the screen.
 */
package via.rider.fragments.tickets;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import bubble.dan.R;
import via.rider.frontend.entity.rider.tickets.TicketInfo;
import via.rider.testing.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class TicketPageFragmentTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void showsTheTicketSizedToTheScreenOrTheErrorMessage() throws Exception {
        File png = folder.newFile("ticket.png");
        // The image is a blank 300×600 PNG: twice as tall as it is wide, so height is the limiting
        // side when it is fitted.
        ImageIO.write(new BufferedImage(300, 600, BufferedImage.TYPE_INT_ARGB), "png", png);
        View page = show(png.toURI().toString());
        BackendRule.waitFor(() -> page.findViewById(R.id.ticket_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.findViewById(R.id.progress_layout).getVisibility());
        // 320x470 px screen less the margins (48 px): fits within 224x422
        ImageView ticket = page.findViewById(R.id.ticketImage);
        // The fit scales by min(224/300, 422/600) = 422/600, about 0.703. That makes the height
        // 422 and the width 300 × 0.703, which is about 211.
        assertEquals(422, ticket.getDrawable().getIntrinsicHeight());
        assertEquals(211, ticket.getDrawable().getIntrinsicWidth());

        // A URI to a file that was never created makes the load fail, so the error layout and its
        // message are shown instead.
        View failed = show(new File(folder.getRoot(), "gone.png").toURI().toString());
        BackendRule.waitFor(() -> failed.findViewById(R.id.error_loading_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, failed.findViewById(R.id.ticket_view).getVisibility());
        assertEquals(failed.getContext().getString(R.string.activity_tickets_error_loading_message),
                ((TextView) failed.findViewById(R.id.errorViewMessage)).getText().toString());
    }

    @Test
    public void aTicketWithoutUrlShowsTheErrorMessage() {
        // With no URL, the error is shown at once, without waiting for a load.
        View page = show("");
        assertEquals(View.GONE, page.findViewById(R.id.progress_layout).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.error_loading_layout).getVisibility());
    }

    @Test
    public void theTicketIsStillShownAfterTheActivityIsRecreated() throws Exception {
        File png = folder.newFile("ticket.png");
        ImageIO.write(new BufferedImage(300, 600, BufferedImage.TYPE_INT_ARGB), "png", png);
        TicketInfo info = new TicketInfo();
        info.url = png.toURI().toString();
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TicketPageFragment(info, null)).commitNow();
        // recreate() destroys the activity and builds a new one. The fragment manager restores the
        // fragment, so the view must be looked up again through the new activity.
        controller.recreate();
        View page = controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
        BackendRule.waitFor(() -> page.findViewById(R.id.ticket_view).getVisibility() == View.VISIBLE);
        // The reloaded image gets the same fitted height of 422 as in the first test.
        assertEquals(422, ((ImageView) page.findViewById(R.id.ticketImage)).getDrawable().getIntrinsicHeight());
    }

    private static View show(String url) {
        TicketInfo info = new TicketInfo();
        info.url = url;
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TicketPageFragment fragment = new TicketPageFragment(info, null);
        // commitNow runs the transaction synchronously, so the fragment's view exists when it is
        // returned.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }
}
