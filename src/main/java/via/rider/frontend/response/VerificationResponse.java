package via.rider.frontend.response;

import java.io.Serializable;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.infra.frontend.entity.InfraWebVerificationState;

/** Whether a code was sent or accepted; an accepted code of an existing rider's phone logs that rider in. */
public class VerificationResponse implements Serializable {
    private boolean success;
    private WhoAmI whoAmI;
    private InfraWebVerificationState webViewState;

    public boolean isSuccess() {
        return success;
    }

    public WhoAmI getWhoAmI() {
        return whoAmI;
    }

    public InfraWebVerificationState getWebViewState() {
        return webViewState;
    }
}
