/*
 * Builds a support model from exactly one source: an action, an account or account info, and
 * leaves the other two fields null.
 */
package via.rider.model.support;

import via.rider.frontend.entity.support.SupportAction;
import via.rider.frontend.entity.support.account.AccountInfo;
import via.rider.frontend.entity.support.account.SupportAccount;

public class SupportModel extends BaseSupportModel{

    public SupportModel(boolean initialized, SupportAction action) {
        // Passes initialized on to the base constructor.
        super(initialized, action, null, null);
    }

    public SupportModel(SupportAccount account) {
        // An account always counts as initialized.
        super(true, null, account, null);
    }

    public SupportModel(AccountInfo accountInfo) {
        super(true, null,null, accountInfo);
    }
}
