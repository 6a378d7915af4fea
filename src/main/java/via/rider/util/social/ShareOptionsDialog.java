/*
 * Builds an alert dialog whose view is a horizontal row of icon buttons, one for each share
 * content that ShareOptionFactory turns into an option, then shows and returns it. The dialog is
 * created before the buttons so that each click can close it before sharing.
 */
package via.rider.util.social;

import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import bubble.dan.R;
import via.rider.activities.BaseActivity2;
import via.rider.frontend.entity.social.ShareContent;
import via.rider.frontend.response.GetShareConfigurationsResponse;

/** A dialog with one button per share channel of the configuration; a tap shares on that channel. */
public class ShareOptionsDialog {
    public static AlertDialog show(BaseActivity2 activity, GetShareConfigurationsResponse configuration, boolean isDuringRide) {
        LinearLayout buttons = new LinearLayout(activity);
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.share_title).setView(buttons)
                .setNegativeButton(R.string.cancel, null).create();
        // With no contents the dialog holds only the title and Cancel.
        if (configuration.getShareContents() != null) {
            for (ShareContent content : configuration.getShareContents()) {
                ShareOption option = ShareOptionFactory.create(content);
                // Contents the factory maps to null get no button.
                if (option != null) {
                    ImageView button = new ImageView(activity);
                    button.setId(option.getViewId());
                    button.setImageResource(option.getIconRes());
                    button.setContentDescription(activity.getString(option.getLabelRes()));
                    button.setOnClickListener(v -> {
                        dialog.dismiss();
                        option.share(activity, isDuringRide);
                    });
                    // Width 0 with weight 1 splits the row evenly, e.g. three buttons take a third
                    // each.
                    buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                }
            }
        }
        dialog.show();
        return dialog;
    }
}
