package via.rider.infra.interfaces;

/** Receives the result of an asynchronous action. */
public interface ActionCallback<T> {
    void call(T value);
}
