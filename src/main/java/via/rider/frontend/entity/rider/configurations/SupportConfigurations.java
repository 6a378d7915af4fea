package via.rider.frontend.entity.rider.configurations;

import java.util.List;

import via.rider.frontend.entity.support.account.AccountInfo;
import via.rider.frontend.entity.support.account.ContactSupportItems;

/** The support centre's part of the rider configuration: its header, contacts and legal links. */
public class SupportConfigurations {
    private String header;
    private ContactSupportItems contactSupportItems;
    private List<AccountInfo> legalItems;

    public String getHeader() {
        return header;
    }

    public ContactSupportItems getContactSupportItems() {
        return contactSupportItems;
    }

    public List<AccountInfo> getLegalItems() {
        return legalItems;
    }
}
