package via.rider.frontend.response;

/** The page where the rider logs in with their organisation. */
public class GetSSOLoginUrlResponse {
    private String url;

    public String getUrl() {
        return url;
    }
}
