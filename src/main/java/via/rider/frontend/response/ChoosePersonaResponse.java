/*
 * Reply to choosing a profile; all of its fields come from PersonasResponse.
 */
package via.rider.frontend.response;

public class ChoosePersonaResponse extends PersonasResponse {
}
