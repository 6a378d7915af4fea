/*
 * Callback that receives the failure when an address lookup cannot finish.
 */
package via.rider.util.address.finder;

public interface ErrorCallback {
    void onError(Throwable error);
}
