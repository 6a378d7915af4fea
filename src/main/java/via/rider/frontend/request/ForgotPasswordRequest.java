package via.rider.frontend.request;

import via.rider.frontend.response.ForgotPasswordResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Has the service send a temporary password to the rider with this email. */
public class ForgotPasswordRequest extends RiderBaseRequest<ForgotPasswordResponse> {
    public ForgotPasswordRequest(String email, ResponseListener<ForgotPasswordResponse> listener, ErrorListener errorListener) {
        super("account/rider/password/forgot", ForgotPasswordResponse.class, listener, errorListener);
        params.put("email", email);
    }
}
