package via.rider.infra.model;

/** Where a request was sent from (class and method), logged when it fails. */
public class RequestFailureInvestigation {
    private final Class<?> source;
    private final String method;

    public RequestFailureInvestigation(Class<?> source, String method) {
        this.source = source;
        this.method = method;
    }

    @Override
    public String toString() {
        return source.getSimpleName() + "::" + method;
    }
}
