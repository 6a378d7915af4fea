/*
 * Adds nothing to RiderAccountResponse; only the reply type differs.
 */
package via.rider.frontend.response;

public class SetAutoRenewResponse extends RiderAccountResponse {
}
