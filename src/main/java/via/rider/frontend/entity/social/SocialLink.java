package via.rider.frontend.entity.social;

/** The operator's page on a social network ("Facebook", "Twitter", "Instagram"). */
public class SocialLink {
    private String type;
    private String url;
    private String pageId;

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getPageId() {
        return pageId;
    }
}
