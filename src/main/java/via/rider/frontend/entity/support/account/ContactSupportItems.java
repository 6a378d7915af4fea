/*
 * Pairs the call and email support accounts; each getter returns null if that field was never set.
 */
package via.rider.frontend.entity.support.account;

public class ContactSupportItems {
    private SupportAccount callDetails;
    private SupportAccount emailDetails;

    public SupportAccount getCallDetails() {
        return callDetails;
    }

    public SupportAccount getEmailDetails() {
        return emailDetails;
    }
}
