package via.rider.frontend.interceptors;

import java.util.Arrays;
import java.util.List;

/** The request values that logs must not show. */
public class RiderLoggingInterceptorConfig {
    public static List<String> getValuesForHide() {
        return Arrays.asList("password", "authToken", "token", "code", "email", "phone");
    }
}
