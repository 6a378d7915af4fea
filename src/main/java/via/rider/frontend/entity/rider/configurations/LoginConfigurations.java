package via.rider.frontend.entity.rider.configurations;

/** Which ways to log in and sign up the service offers. */
public class LoginConfigurations {
    private Boolean automaticCustomLogin;
    private Boolean disableViaSignUp;
    private Boolean disableViaLogin;

    /** Go straight to the outside login service instead of the login screen. */
    public Boolean isAutomaticCustomLogin() {
        return automaticCustomLogin;
    }

    public Boolean isDisableViaSignUp() {
        return disableViaSignUp;
    }

    public Boolean isDisableViaLogin() {
        return disableViaLogin;
    }
}
