/*
 * Holds an agreement shown at sign-up: its id, text, required flag and a details page.
 * checkboxColor is transient, so Java serialization skips it and it reads as 0 after an object is
 * restored. It is also the only field with a setter.
 */
package via.rider.frontend.entity.rider.configurations;

import java.io.Serializable;

/** A legal agreement the rider accepts at sign-up; a required one must be accepted. */
public class Agreement implements Serializable {
    private String id;
    private String text;
    private boolean required;
    private AgreementDetails agreementDetails;
    /**
     * An int, so it defaults to 0 until setCheckboxColor runs.
     */
    private transient int checkboxColor;

    public Agreement() {
    }

    /**
     * Does not touch checkboxColor, which stays 0.
     */
    public Agreement(String id, String text, boolean required, AgreementDetails agreementDetails) {
        this.id = id;
        this.text = text;
        this.required = required;
        this.agreementDetails = agreementDetails;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public boolean isRequired() {
        return required;
    }

    public AgreementDetails getAgreementDetails() {
        return agreementDetails;
    }

    public int getCheckboxColor() {
        return checkboxColor;
    }

    public void setCheckboxColor(int checkboxColor) {
        this.checkboxColor = checkboxColor;
    }

    /** The agreement's full text, as a page. */
    public static class AgreementDetails implements Serializable {
        /**
         * Must stay Serializable because Agreement keeps it in a non-transient field. Otherwise,
         * serializing an Agreement with details would throw NotSerializableException.
         */
        private String title;
        private String url;

        public AgreementDetails() {
        }

        public AgreementDetails(String title, String url) {
            this.title = title;
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }
}
