package via.rider.card.model;

/** A card's expiry as typed: two-digit month and year, shown as "MM/YY". */
public class ExpiryDateInfo {
    private final String month;
    private final String year;

    public ExpiryDateInfo(String month, String year) {
        this.month = month;
        this.year = year;
    }

    public String getMonth() {
        return month;
    }

    public String getYear() {
        return year;
    }

    @Override
    public String toString() {
        return month + "/" + year;
    }
}
