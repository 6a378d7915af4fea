/*
 * Pairs an Intent with the request code its result comes back under, so the opener and the result
 * handler must use the same code.
 */
package via.rider.statemachine.viewaction;

import android.content.Intent;

/** A screen to open for a result. */
public class StartActivityPayload {
    private final Intent intent;
    private final int requestCode;

    public StartActivityPayload(Intent intent, int requestCode) {
        this.intent = intent;
        this.requestCode = requestCode;
    }

    public Intent getIntent() {
        return intent;
    }

    public int getRequestCode() {
        return requestCode;
    }
}
