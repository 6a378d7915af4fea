package via.rider.statemachine.viewaction;

import java.util.Map;
import java.util.function.Function;

import via.rider.infra.entity.announcement.AnnouncementButtonAction;
import via.rider.infra.frontend.error.APIError;

/** An error of a proposal to show as an announcement, with the event each of its buttons sends. */
public class AnnouncementActionPayload {
    private final APIError error;
    private final Long proposalId;
    private final Map<AnnouncementButtonAction, ButtonActionPayload> buttonActions;

    public AnnouncementActionPayload(APIError error, Long proposalId, Map<AnnouncementButtonAction, ButtonActionPayload> buttonActions) {
        this.error = error;
        this.proposalId = proposalId;
        this.buttonActions = buttonActions;
    }

    public APIError getError() {
        return error;
    }

    public Long getProposalId() {
        return proposalId;
    }

    public Map<AnnouncementButtonAction, ButtonActionPayload> getButtonActions() {
        return buttonActions;
    }

    /** The error as the type, or null when it is another. */
    public <E extends APIError> E getErrorOfType(Class<E> type) {
        return type.isInstance(error) ? type.cast(error) : null;
    }

    /** What the resolver reads from the error when it is of the type; otherwise the fallback. */
    public <E extends APIError, R> R resolveError(Class<E> type, Function<E, R> resolver, R fallback) {
        E typed = getErrorOfType(type);
        return typed == null ? fallback : resolver.apply(typed);
    }
}
