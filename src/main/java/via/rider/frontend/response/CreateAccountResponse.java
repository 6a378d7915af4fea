/*
 * Read-only reply to sign-up; it has getters only, so any field the reply leaves unset stays null.
 */
package via.rider.frontend.response;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.rider.RiderAccount;
import via.rider.infra.entity.announcement.Announcement;

/** The new rider's credentials and account, with the welcome messages for the map screen. */
public class CreateAccountResponse {
    /**
     * The identity that the request classes take as their first argument.
     */
    private WhoAmI whoAmI;
    private RiderAccount riderAccount;
    private String message;
    /**
     * wavMessage and messageForWav are separate fields with separate getters; neither falls back
     * to the other.
     */
    private String wavMessage;
    private String messageForWav;
    /**
     * webLink and appLink are kept as plain strings; nothing here checks or opens them.
     */
    private String webLink;
    private String appLink;
    /**
     * An Announcement object rather than text, unlike the message fields above.
     */
    private Announcement emailVerificationAnnouncement;

    public WhoAmI getWhoAmI() {
        return whoAmI;
    }

    public RiderAccount getRiderAccount() {
        return riderAccount;
    }

    public String getMessage() {
        return message;
    }

    public String getWavMessage() {
        return wavMessage;
    }

    public String getMessageForWav() {
        return messageForWav;
    }

    public String getWebLink() {
        return webLink;
    }

    public String getAppLink() {
        return appLink;
    }

    public Announcement getEmailVerificationAnnouncement() {
        return emailVerificationAnnouncement;
    }
}
