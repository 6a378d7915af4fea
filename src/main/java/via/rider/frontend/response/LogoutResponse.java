package via.rider.frontend.response;

/** The session was ended. */
public class LogoutResponse {
}
