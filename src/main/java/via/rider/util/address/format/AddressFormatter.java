/*
 * Turns a full address string into the form shown to the rider.
 */
package via.rider.util.address.format;

public interface AddressFormatter {
    String formatAddress(String address);
}
