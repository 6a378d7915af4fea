package via.rider.eventbus.event;

/** A panel over the map changed its height; -1 is an unknown height. */
public class ProposalLayoutChangedEvent {
    private final boolean updatePadding;
    private final int panelHeight;

    /** The panel's new height is unknown: the map's padding is recomputed from the layout. */
    public ProposalLayoutChangedEvent() {
        this(true, -1);
    }

    public ProposalLayoutChangedEvent(boolean updatePadding, int panelHeight) {
        this.updatePadding = updatePadding;
        this.panelHeight = panelHeight;
    }

    public boolean shouldUpdatePadding() {
        return updatePadding;
    }

    public int getPanelHeight() {
        return panelHeight;
    }
}
