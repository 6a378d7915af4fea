/*
 * The two channels that support options and support accounts are tagged with.
 */
package via.rider.frontend.entity.support.account;

public enum ContactSupportType {
    CALL, EMAIL
}
