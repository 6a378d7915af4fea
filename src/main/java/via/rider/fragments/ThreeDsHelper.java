/*
 * Wraps the Adyen 3DS2 component's listener callbacks in an RxJava Single, so the caller
 * subscribes to one result string or one error.
 */
package via.rider.fragments;

import com.adyen.checkout.adyen3ds2.Adyen3DS2Component;

import org.json.JSONObject;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import via.rider.activities.BaseActivity2;

/** Runs a payment's 3DS action (Adyen) for the rider; its details JSON is the payment string. */
public class ThreeDsHelper {
    public static SingleSource<String> handleAction(BaseActivity2 activity, String actionJson) {
        // The component starts only on subscription; a malformed actionJson makes new JSONObject
        // throw, which Single.create hands to the subscriber as an error.
        return Single.create(emitter -> new Adyen3DS2Component().handleAction(activity, new JSONObject(actionJson),
                new Adyen3DS2Component.Listener() {
                    @Override
                    public void onDetails(JSONObject details) {
                        emitter.onSuccess(details.toString());
                    }

                    @Override
                    public void onError(Exception error) {
                        // tryOnError drops the error if the Single has already finished or been
                        // disposed, instead of passing it to RxJava's global handler.
                        emitter.tryOnError(error);
                    }
                }));
    }
}
