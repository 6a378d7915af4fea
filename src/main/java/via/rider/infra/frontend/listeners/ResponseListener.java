/*
 * Gets a request's parsed reply; BaseRequest calls it on the main thread.
 */
package via.rider.infra.frontend.listeners;

public interface ResponseListener<T> {
    void onResponse(T response);
}
