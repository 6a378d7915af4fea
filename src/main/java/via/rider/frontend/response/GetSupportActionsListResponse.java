/*
 * Reply listing the support actions to offer; getActions returns the list as received, possibly
 * null.
 */
package via.rider.frontend.response;

import java.util.List;

import via.rider.frontend.entity.support.SupportAction;

public class GetSupportActionsListResponse {
    private List<SupportAction> actions;

    public List<SupportAction> getActions() {
        return actions;
    }
}
