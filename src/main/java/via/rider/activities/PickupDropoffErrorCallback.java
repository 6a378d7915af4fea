/*
 * Booking-flow error callback for a pickup/dropoff step: after the inherited handling, it disables
 * the pickup/dropoff views, hides the progress layout and refocuses the map on the stored
 * coordinates.
 */
package via.rider.activities;

import com.google.android.gms.maps.model.LatLng;

import via.rider.infra.frontend.error.APIError;

class PickupDropoffErrorCallback extends MapActivity.BookFlowErrorListener {
    final MapActivity mapActivity;
    final LatLng latLng;

    PickupDropoffErrorCallback(MapActivity mapActivity, LatLng latLng) {
        // Qualified superclass constructor call, required because BookFlowErrorListener is an
        // inner class of MapActivity.
        mapActivity.super();
        this.mapActivity = mapActivity;
        this.latLng = latLng;
    }

    @Override
    public void onErrorResponse(APIError apiError) {
        super.onErrorResponse(apiError);
        MapActivity.logger.debug("BOOK_FLOW, disableViewsWhileSettingPickupDropoff 3");
        this.mapActivity.disableViewsWhileSettingPickupDropoff();
        this.mapActivity.hideProgressLayout2();
        this.mapActivity.focusOnLocation(this.latLng, null);
    }
}
