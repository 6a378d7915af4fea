/*
 * The calls that views and fragments hosted on the map screen make back to the screen. They read
 * its ride records and location-selection state, and report a service-area response, a navigation
 * choice, a requested action or a feedback request. isInteractionEnabled tells them whether the
 * screen accepts input.
 */
package via.rider.contracts;

import android.view.View;

import java.util.List;

import via.rider.activities.BaseAddressActivity;
import via.rider.frontend.entity.rider.dynamicmenu.MenuItem;
import via.rider.frontend.response.ServiceAreaResponse;
import via.rider.model.LocationSelectionState;
import via.rider.model.NavigationDrawerItem;

/** What the map screen offers the views and fragments it hosts. */
public interface MapActivityListener {
    List<BaseAddressActivity.RideRecord> getRideRecords();

    void onServiceArea(ServiceAreaResponse response);

    LocationSelectionState getLocationSelectionState();

    void onNavigationItemSelected(NavigationDrawerItem navigationDrawerItem, MenuItem dynamicMenuItem);

    boolean isInteractionEnabled();

    void onActionRequested(View progressView, String source, boolean allow);

    void onFeedbackRequested();
}
