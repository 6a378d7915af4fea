/*
 * A tap shows progress and sends the trimmed code in a RedeemPromoCodeRequest. On success the
 * returned account replaces the stored rider account and the backend's message is shown, and
 * dismissing it closes the screen. On failure an error dialog is shown and the screen stays open
 * for another try.
 */
package via.rider.activities;

import android.view.View;
import android.widget.EditText;

import bubble.dan.R;
import via.rider.ViaRiderApplication;
import via.rider.frontend.request.RedeemPromoCodeRequest;
import via.rider.util.DialogUtils;

/** Redeems a promo code for ride credit. */
public class PromoCodesActivity extends BaseRiderActivity implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
        new RedeemPromoCodeRequest(getWhoAmI(), getCityId(), getClientDetails(), ((EditText) findViewById(R.id.etPromoCode)).getText().toString().trim(),
                response -> {
                    findViewById(R.id.progress_layout).setVisibility(View.GONE);
                    // Stored before the message is shown, so the account already holds the
                    // redeemed credit when the screen closes.
                    ViaRiderApplication.getInstance().getAccountRepository().setRiderAccount(response.getAccount());
                    DialogUtils.showMessage(this, response.getMessage(), (dialog, which) -> finish());
                }, error -> {
                    findViewById(R.id.progress_layout).setVisibility(View.GONE);
                    showErrorDialog(error, null);
                }).send();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.promo_codes_activity;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_back_arrow;
    }
}
