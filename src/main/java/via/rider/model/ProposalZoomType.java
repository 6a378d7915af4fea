package via.rider.model;

/** What the proposals map shows: pickup and the rider, or the whole trip. */
public enum ProposalZoomType {
    ORIGIN_PICKUP, ORIGIN_DESTINATION
}
