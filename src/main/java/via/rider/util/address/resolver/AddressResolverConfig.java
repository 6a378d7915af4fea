package via.rider.util.address.resolver;

/** How address lookups behave: whether an answer older than one already delivered is dropped. */
public class AddressResolverConfig {
    private final boolean dropStaleResults;

    public AddressResolverConfig(boolean dropStaleResults) {
        this.dropStaleResults = dropStaleResults;
    }

    public boolean shouldDropStaleResults() {
        return dropStaleResults;
    }
}
