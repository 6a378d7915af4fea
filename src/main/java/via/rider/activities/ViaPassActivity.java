/*
 * Reads the stored account response once in onCreate and fills the title with the pass name and
 * the status with the active subscription's short expiration term. No request is sent, so the
 * screen shows whatever was last stored.
 */
package via.rider.activities;

import android.os.Bundle;
import android.widget.TextView;

import bubble.dan.R;
import via.rider.ViaRiderApplication;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.infra.utils.ObjectUtils;

/** The pass: its name, and until when the rider holds it (from the stored account). */
public class ViaPassActivity extends BaseRiderActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GetAccountResponse account = ViaRiderApplication.getInstance().getAccountRepository().getAccountResponse();
        ((TextView) findViewById(R.id.tvTitle)).setText(ObjectUtils.resolveOrNull(() -> account.getPassName()));
        // A missing link anywhere in this chain gives null through resolveOrNull, and the
        // pass_none string is shown instead.
        String term = ObjectUtils.resolveOrNull(() -> account.getRiderAccount().getActiveSubscription().getShortExpirationTerm());
        ((TextView) findViewById(R.id.tvPassStatus)).setText(term != null ? term : getString(R.string.pass_none));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.via_pass_activity;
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
