/*
 * Holds the in-ride address view and writes the destination text into its tvInRideAddress field.
 */
package via.rider.controllers;

import android.view.View;
import android.widget.TextView;

import bubble.dan.R;

/** The ride's destination line shown during a ride. */
public class InRideAddressHelper {
    private final View addressView;

    public InRideAddressHelper(View addressView) {
        this.addressView = addressView;
    }

    public View getAddressView() {
        return addressView;
    }

    /**
     * Looks the TextView up inside the given view on every call, so that view's layout must
     * contain tvInRideAddress.
     */
    public void setAddress(String address) {
        ((TextView) addressView.findViewById(R.id.tvInRideAddress)).setText(address);
    }
}
