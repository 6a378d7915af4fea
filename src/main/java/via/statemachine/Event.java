package via.statemachine;

/** Something that happened; its class names it, and handlers are found by that name. */
public class Event<P> {
    private P payload;

    public P getPayload() {
        return payload;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + payload + ")";
    }

    /** Builds an event of the given class carrying the payload. */
    public static class Builder {
        private final Class<? extends Event> type;
        private Object payload;

        public Builder(Class<? extends Event> type) {
            this.type = type;
        }

        public Builder setPayload(Object payload) {
            this.payload = payload;
            return this;
        }

        @SuppressWarnings("unchecked")
        public Event build() {
            try {
                Event event = type.getDeclaredConstructor().newInstance();
                event.payload = payload;
                return event;
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Cannot create " + type, e);
            }
        }
    }
}
