/*
 * Reply to deleting a profile; all of its fields come from PersonasResponse.
 */
package via.rider.frontend.response;

public class DeletePersonaResponse extends PersonasResponse {
}
