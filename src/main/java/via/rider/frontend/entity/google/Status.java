package via.rider.frontend.entity.google;

/** The status of an answer of Google's web APIs. */
public enum Status {
    OK, ZERO_RESULTS, OVER_QUERY_LIMIT, REQUEST_DENIED, INVALID_REQUEST, UNKNOWN_ERROR
}
