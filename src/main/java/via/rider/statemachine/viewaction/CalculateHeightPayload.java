package via.rider.statemachine.viewaction;

/** Which height the map's buttons keep clear of: the address sheet's peek, a bottom sheet's content, or a given height. */
public class CalculateHeightPayload {
    private final boolean peekHeight;
    private final boolean bottomSheetContent;
    private final Integer customHeight;

    public CalculateHeightPayload(boolean peekHeight, boolean bottomSheetContent, Integer customHeight) {
        this.peekHeight = peekHeight;
        this.bottomSheetContent = bottomSheetContent;
        this.customHeight = customHeight;
    }

    public boolean isPeekHeight() {
        return peekHeight;
    }

    public boolean isBottomSheetContent() {
        return bottomSheetContent;
    }

    public boolean isCustomHeight() {
        return customHeight != null;
    }

    public int getHeight() {
        return customHeight == null ? 0 : customHeight;
    }
}
