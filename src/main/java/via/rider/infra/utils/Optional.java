/*
 * One shared EMPTY instance stands for every absence; of rejects null with NullPointerException,
 * ofNullable turns null into EMPTY, and get throws NoSuchElementException when nothing is held.
 */
package via.rider.infra.utils;

import java.io.Serializable;
import java.util.NoSuchElementException;

/**
 * A value that may be absent (the app's own, usable below API 24).
 */
public final class Optional<T> implements Serializable {
    private static final Optional<?> EMPTY = new Optional<>(null);
    private final T value;

    private Optional(T value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public static <T> Optional<T> empty() {
        // The one EMPTY instance serves every T, since it holds no value to mistype.
        return (Optional<T>) EMPTY;
    }

    public static <T> Optional<T> of(T value) {
        if (value == null) throw new NullPointerException();
        return new Optional<>(value);
    }

    public static <T> Optional<T> ofNullable(T value) {
        return value == null ? empty() : new Optional<>(value);
    }

    public boolean isPresent() {
        return value != null;
    }

    public T get() {
        if (value == null) throw new NoSuchElementException("No value present");
        return value;
    }

    public T orElse(T other) {
        // Returns other, which may be null, when no value is held.
        return value != null ? value : other;
    }
}
