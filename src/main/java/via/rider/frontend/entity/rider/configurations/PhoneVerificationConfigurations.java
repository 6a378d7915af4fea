package via.rider.frontend.entity.rider.configurations;

/** The verification code's form, and where riders write when the code does not arrive. */
public class PhoneVerificationConfigurations {
    private Boolean numericCode;
    private Integer codeLength;
    private String supportMail;

    public Boolean isNumericCode() {
        return numericCode;
    }

    public Integer getCodeLength() {
        return codeLength;
    }

    public String getSupportMail() {
        return supportMail;
    }
}
