package via.rider.frontend.entity.support.account;

/** One phone number or mail address of support, for a sub-service or the default one. */
public class ContactSupportOption {
    private String phone;
    private String mail;
    private String subServiceName;
    private boolean isDefault;
    private ContactSupportType type;

    public String getPhone() {
        return phone;
    }

    public String getMail() {
        return mail;
    }

    public String getSubServiceName() {
        return subServiceName;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public ContactSupportType getType() {
        return type;
    }

    public void setType(ContactSupportType type) {
        this.type = type;
    }
}
