package via.rider.webview.javascript;

import com.fasterxml.jackson.core.JsonProcessingException;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.infra.frontend.BaseRequest;

/** The signed-in rider's credentials as JSON, given only to pages on allowed domains; else null. */
public class WhosAskingProvider {
    public static String getWhosAsking(JavascriptBridge bridge) {
        WhoAmI whoAmI = bridge.isAllowedJavaScriptUrl() ? bridge.getCredentialsRepository().getCredentials().orElse(null) : null;
        try {
            return whoAmI == null ? null : BaseRequest.MAPPER.writeValueAsString(whoAmI);
        } catch (JsonProcessingException e) {
            return null;
        }
    }
}
