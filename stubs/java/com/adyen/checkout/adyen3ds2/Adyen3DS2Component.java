// Stand-in for Adyen's 3DS 2 action component (not served here): runs a payment's 3DS action (the
// issuer's challenge) and hands back its details. Billing: the challenge fails unless a test's own
// call sets challengeResult (the issuer's transaction status, e.g. "Y").
package com.adyen.checkout.adyen3ds2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Adyen3DS2Component {
    public static String challengeResult;

    public interface Listener {
        void onDetails(JSONObject details);

        void onError(Exception error);
    }

    public void handleAction(Activity activity, JSONObject action, Listener listener) {
        String result = challengeResult;
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                if (result == null) throw new JSONException("Challenge failed");
                listener.onDetails(new JSONObject().put("paymentData", action.getString("paymentData"))
                        .put("details", new JSONObject().put("threeDSResult", result)));
            } catch (JSONException e) {
                listener.onError(e);
            }
        });
    }
}
