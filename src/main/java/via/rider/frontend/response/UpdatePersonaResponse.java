/*
 * Adds nothing to PersonasResponse; only the reply type differs.
 */
package via.rider.frontend.response;

public class UpdatePersonaResponse extends PersonasResponse {
}
