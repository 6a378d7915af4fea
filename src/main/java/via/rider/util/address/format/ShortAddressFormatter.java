/*
 * Shortens an address by dropping trailing comma-separated parts.
 */
package via.rider.util.address.format;

public class ShortAddressFormatter implements AddressFormatter {
    @Override
    public String formatAddress(String address) {
        StringBuilder builder = new StringBuilder();
        String[] split = address.split(",");
        // Keeps all but the last two parts, and at least two: five parts keep three, three parts
        // keep two.
        int endIndex = Math.max(2, split.length - 2);
        for (int i = 0; i < Math.min(endIndex, split.length); i++) {
            if (i != 0) builder.append(",");
            builder.append(split[i]);
        }
        return builder.toString();
    }
}
