package via.rider.model;

/** The expense code the rider used last, offered again when a ride needs one. */
public class RecentExpenseCode {
    private final String code;

    public RecentExpenseCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
