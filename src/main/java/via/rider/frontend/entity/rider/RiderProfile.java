/*
 * Holds the rider's name, contact details and two lists of restricted account fields. The
 * constructor sets six of the seven fields. marketingToggleText is not among them and stays null
 * unless filled some other way.
 */
package via.rider.frontend.entity.rider;

import java.io.Serializable;
import java.util.List;

import via.rider.frontend.entity.person.ContactDetails;
import via.rider.frontend.entity.person.PersonName;
import via.rider.frontend.entity.rider.configurations.HiddenAccountFields;

/** The rider's name and contact details, and which of them the rider may not edit or see. */
public class RiderProfile implements Serializable {
    private PersonName name;
    private ContactDetails contact;
    /**
     * Each entry names a field by key and explains why it cannot be edited. A null list and an
     * empty list both mean no such entries.
     */
    private List<DisabledAccountFields> disabledAccountFields;
    /**
     * Keys of fields the app leaves out of view.
     */
    private List<HiddenAccountFields> hiddenAccountFields;
    private String photoUrl;
    private String locale;
    private String marketingToggleText;

    public RiderProfile() {
    }

    /**
     * Takes no marketingToggleText, so profiles built here always return null from
     * getMarketingToggleText.
     */
    public RiderProfile(PersonName name, ContactDetails contact, List<DisabledAccountFields> disabledAccountFields,
                        List<HiddenAccountFields> hiddenAccountFields, String photoUrl, String locale) {
        this.name = name;
        this.contact = contact;
        this.disabledAccountFields = disabledAccountFields;
        this.hiddenAccountFields = hiddenAccountFields;
        this.photoUrl = photoUrl;
        this.locale = locale;
    }

    public PersonName getName() {
        return name;
    }

    public ContactDetails getContact() {
        return contact;
    }

    public List<DisabledAccountFields> getDisabledAccountFields() {
        return disabledAccountFields;
    }

    public List<HiddenAccountFields> getHiddenAccountFields() {
        return hiddenAccountFields;
    }

    /**
     * Null unless the field was filled outside the constructor.
     */
    public String getMarketingToggleText() {
        return marketingToggleText;
    }
}
