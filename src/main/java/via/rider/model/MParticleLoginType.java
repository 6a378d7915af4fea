package via.rider.model;

/** How a rider got signed in, as reported to analytics. */
public enum MParticleLoginType {
    SIGNIN("sign_in"), SIGNUP("sign_up");

    private final String value;

    MParticleLoginType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
