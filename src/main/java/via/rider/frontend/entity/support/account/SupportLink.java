package via.rider.frontend.entity.support.account;

/** A legal page (terms, privacy...) shown in the support centre. */
public class SupportLink {
    private String id;
    private String label;
    private String url;

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getUrl() {
        return url;
    }
}
