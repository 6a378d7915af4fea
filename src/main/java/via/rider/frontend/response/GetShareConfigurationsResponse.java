package via.rider.frontend.response;

import java.util.List;

import via.rider.frontend.entity.social.ShareContent;
import via.rider.frontend.entity.social.SocialLink;

/** The referral message per share channel, and the operator's follow-us pages. */
public class GetShareConfigurationsResponse {
    private List<ShareContent> shareContents;
    private List<SocialLink> followUsOptions;

    public List<ShareContent> getShareContents() {
        return shareContents;
    }

    public List<SocialLink> getFollowUsOptions() {
        return followUsOptions;
    }
}
