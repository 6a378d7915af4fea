/*
 * Maps a ShareContent's type string to the matching ShareOption subclass. It returns null and logs
 * a warning for any type it does not know.
 */
package via.rider.util.social;

import androidx.annotation.Nullable;

import via.rider.frontend.entity.social.ShareContent;
import via.rider.infra.logging.ViaLogger;

public class ShareOptionFactory {

    protected static final ViaLogger logger = ViaLogger.getLogger(ShareOptionFactory.class);

    @Nullable
    public static ShareOption create(ShareContent shareContent) {
        // Matching is exact and case-sensitive, so "facebook" returns null. A null type throws
        // NullPointerException from the string switch.
        switch (shareContent.getType()) {
            case "Facebook":
                return new ShareOption.FacebookShare(shareContent);
            case "Twitter":
                return new ShareOption.TwitterShare(shareContent);
            case "Email":
                return new ShareOption.EmailShare(shareContent);
            case "SMS":
                return new ShareOption.SmsShare(shareContent);
            case "Whatsapp":
                return new ShareOption.WhatsappShare(shareContent);
            case "Native":
                return new ShareOption.NativeShare(shareContent);
        }

        logger.warning("Social Implementation Missing for Type: " + shareContent.getType());
        return null;
    }
}
