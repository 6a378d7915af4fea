/*
 * Holds one share channel's referral texts (message, link, a Facebook text with promo code, and an
 * email subject and body) behind getters only; with no setters or constructor arguments, any field
 * not filled from outside reads as null.
 */
package via.rider.frontend.entity.social;

/** The referral message for one share channel ("Facebook", "Twitter", "Email", "SMS", "Whatsapp", "Native"). */
public class ShareContent {
    /**
     * type is a free string, not an enum, so an unknown channel name is kept as it is rather than
     * rejected.
     */
    private String type;
    private String shareMessage;
    private String shareUrl;
    private String facebookWithPromoCode;
    private String emailSubject;
    private String emailBody;

    public String getType() {
        return type;
    }

    public String getShareMessage() {
        return shareMessage;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getFacebookWithPromoCode() {
        return facebookWithPromoCode;
    }

    public String getEmailSubject() {
        return emailSubject;
    }

    public String getEmailBody() {
        return emailBody;
    }
}
