/*
 * Adds nothing to RiderAccountResponse: same account and message fields.
 */
package via.rider.frontend.response;

public class SetAutoRefillResponse extends RiderAccountResponse {
}
