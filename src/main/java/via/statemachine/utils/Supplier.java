/*
 * Yields a value of type T each time its single method is called.
 */
package via.statemachine.utils;

public interface Supplier<T> {
    T get();
}
