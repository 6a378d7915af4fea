/*
 * Carries a trip taken from a link: pickup and dropoff points with their address texts. It goes
 * through a Parcel as four entries: each point as a Serializable, followed by its address string.
 * writeToParcel and createFromParcel must keep the same order.
 */
package via.rider.model;

import android.os.Parcel;
import android.os.Parcelable;

import via.rider.frontend.entity.location.LatLng;

/** A link's trip: pickup and dropoff points and addresses. */
public class ProposalDeeplink implements Parcelable {
    private final LatLng origin;
    private final String originAddress;
    private final LatLng destination;
    private final String destinationAddress;

    public ProposalDeeplink(LatLng origin, String originAddress, LatLng destination, String destinationAddress) {
        this.origin = origin;
        this.originAddress = originAddress;
        this.destination = destination;
        this.destinationAddress = destinationAddress;
    }

    public LatLng getOrigin() {
        return origin;
    }

    public String getOriginAddress() {
        return originAddress;
    }

    public LatLng getDestination() {
        return destination;
    }

    public String getDestinationAddress() {
        return destinationAddress;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is origin, origin address, destination, destination address. The reading side
        // depends on this exact sequence.
        dest.writeSerializable(origin);
        dest.writeString(originAddress);
        dest.writeSerializable(destination);
        dest.writeString(destinationAddress);
    }

    public static final Creator<ProposalDeeplink> CREATOR = new Creator<ProposalDeeplink>() {
        @Override
        public ProposalDeeplink createFromParcel(Parcel in) {
            // Arguments are evaluated left to right, so the reads happen in the order they were
            // written.
            return new ProposalDeeplink((LatLng) in.readSerializable(), in.readString(), (LatLng) in.readSerializable(),
                    in.readString());
        }

        @Override
        public ProposalDeeplink[] newArray(int size) {
            return new ProposalDeeplink[size];
        }
    };
}
