/*
 * Shows the wheelchair-accessible-vehicle switch from the WavInfo in the starting intent, under
 * the title passed in. Each change goes to WavUtils.toggleWav with a callback that shows or hides
 * the progress layout. When WavUtils calls the last callback, the switch returns to its previous
 * state.
 */
package via.rider.activities.concessions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import bubble.dan.R;
import via.rider.activities.BaseRiderActivity;
import via.rider.frontend.entity.rider.WavInfo;
import via.rider.util.WavUtils;

/** The rider's special settings: the need for a wheelchair-accessible vehicle, under the page title the account gives. */
public class ConcessionsActivity extends BaseRiderActivity {
    private static final String EXTRA_WAV_INFO = "via.rider.activities.concessions.ConcessionsActivity.EXTRA_WAV_INFO";
    private static final String EXTRA_TITLE = "via.rider.activities.concessions.ConcessionsActivity.EXTRA_TITLE";
    private static final String EXTRA_ORIGIN = "via.rider.activities.concessions.ConcessionsActivity.EXTRA_ORIGIN";

    /**
     * onCreate reads wavInfo back with getSerializableExtra and the title with getStringExtra.
     */
    public static Intent createIntent(Context context, WavInfo wavInfo, String origin, String pageTitle) {
        return new Intent(context, ConcessionsActivity.class).putExtra(EXTRA_WAV_INFO, wavInfo).putExtra(EXTRA_ORIGIN, origin)
                .putExtra(EXTRA_TITLE, pageTitle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tvTitle)).setText(getIntent().getStringExtra(EXTRA_TITLE));
        WavInfo wavInfo = (WavInfo) getIntent().getSerializableExtra(EXTRA_WAV_INFO);
        Switch wavSwitch = findViewById(R.id.wavToggle);
        // Without WavInfo the switch has no label and starts unchecked.
        wavSwitch.setText(wavInfo == null ? null : wavInfo.getWavTitle());
        wavSwitch.setChecked(wavInfo != null && wavInfo.isWav());
        // This is an anonymous class rather than a lambda, so `this` inside the revert callback is
        // this listener itself and can be attached again after the rollback.
        wavSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                WavUtils.toggleWav(ConcessionsActivity.this, wavSwitch, null, visible -> findViewById(R.id.progress_layout)
                        .setVisibility(visible ? View.VISIBLE : View.GONE), checked, null, account -> { }, error -> showErrorDialog(error, null), () -> {
                    // The listener is taken off while the switch is reset, so undoing the change
                    // does not call toggleWav a second time.
                    wavSwitch.setOnCheckedChangeListener(null);
                    wavSwitch.setChecked(!checked);
                    wavSwitch.setOnCheckedChangeListener(this);
                }, WavUtils.Source.ACCOUNT, true);
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.concessions_activity;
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
