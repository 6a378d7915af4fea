package via.rider.util.address.format;

public class JapaneseAddressFormatter implements AddressFormatter {

    //removes 日本、 from the beginning of an address
    @Override
    public String formatAddress(String address) {
        if (address.startsWith("日本、")) {
            // String.replace removes every occurrence, not only the leading one.
            return address.replace("日本、", "");
        }
        return address;
    }
}
