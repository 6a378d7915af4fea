/*
 * Chooses the SocialFollow subclass for a SocialLink by its exact, case-sensitive type string;
 * Facebook, Twitter and Instagram are supported. Any other type is logged and yields null, which
 * callers must skip.
 */
package via.rider.util.social;

import androidx.annotation.Nullable;

import via.rider.frontend.entity.social.SocialLink;
import via.rider.infra.logging.ViaLogger;

public class SocialFollowFactory {

    protected static final ViaLogger logger = ViaLogger.getLogger(SocialFollowFactory.class);

    @Nullable
    public static SocialFollow create(SocialLink link) {
        switch (link.getType()) {
            case "Facebook":
                return new SocialFollow.FacebookFollow(link);
            case "Twitter":
                return new SocialFollow.TwitterFollow(link);
            case "Instagram":
                return new SocialFollow.InstagramFollow(link);
        }

        logger.warning("Social Implementation Missing for Type: " + link.getType());
        return null;
    }
}
