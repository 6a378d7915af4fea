package via.rider.frontend.entity.support;

/** A button of a support action's result dialog. */
public class SupportButton {
    private String text;

    public String getText() {
        return text;
    }
}
