/*
 * Holds the support action, account and account info that a support screen works from; all three
 * are fixed at construction and exposed only through getters.
 */
package via.rider.model.support;

import via.rider.frontend.entity.support.SupportAction;
import via.rider.frontend.entity.support.account.AccountInfo;
import via.rider.frontend.entity.support.account.SupportAccount;

public abstract class BaseSupportModel {

    private SupportAction supportAction;
    private SupportAccount account;
    private AccountInfo accountInfo;

    /**
     * Leaves all three fields null.
     */
    public BaseSupportModel() {
    }

    public SupportAccount getAccount() {
        return account;
    }


    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    public SupportAction getSupportAction() {
        return supportAction;
    }

    /**
     * Stores the three references as given, and any of them may be null.
     */
    public BaseSupportModel(boolean initialized, SupportAction supportAction, SupportAccount account, AccountInfo accountInfo) {
        this.supportAction = supportAction;
        this.account = account;
        this.accountInfo = accountInfo;
    }
}
