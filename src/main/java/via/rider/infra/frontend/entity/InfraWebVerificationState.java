package via.rider.infra.frontend.entity;

import java.io.Serializable;

/** A web page the rider must pass through (e.g. a payment check): its environment and stage. */
public class InfraWebVerificationState implements Serializable {
    private String env;
    private String stage;

    public String getEnv() {
        return env;
    }

    public String getStage() {
        return stage;
    }
}
