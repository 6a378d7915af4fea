package via.rider.dialog;

import android.app.Activity;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import bubble.dan.R;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButton;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;

/**
 * An announcement as a dialog: its title, subtitle and body, and one button per announcement button
 * (at most three). The button carrying the dialog's confirm action (or the first one when the dialog
 * has none) confirms; the others, and cancelling the dialog, cancel. Each click also hands the
 * button's action to the action handler.
 */
public class AnnouncementDialog {
    public interface ActionHandler {
        void onAction(AnnouncementButtonAction action);
    }

    protected final Activity activity;
    protected final Announcement announcement;
    private final DefaultAnnouncementDialog.AnnouncementListener listener;
    private final ActionHandler actionHandler;

    public AnnouncementDialog(Activity activity, Announcement announcement, DefaultAnnouncementDialog.AnnouncementType type,
                              DefaultAnnouncementDialog.AnnouncementListener listener, ActionHandler actionHandler) {
        this.activity = activity;
        this.announcement = announcement;
        this.listener = listener;
        this.actionHandler = actionHandler;
    }

    /** The action of the button that confirms; null: the first button. */
    protected AnnouncementButtonAction getConfirmAction() {
        return null;
    }

    protected void configure(AlertDialog.Builder builder) {
    }

    public AlertDialog show() {
        List<String> text = new ArrayList<>();
        if (!TextUtils.isEmpty(announcement.getSubtitle())) text.add(announcement.getSubtitle());
        if (!TextUtils.isEmpty(announcement.getBody())) text.add(announcement.getBody());
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(announcement.getTitle())
                .setMessage(TextUtils.join("\n\n", text))
                .setOnCancelListener(d -> click(null, false));
        List<AnnouncementButton> buttons = announcement.getButtons() == null ? new ArrayList<>() : announcement.getButtons();
        if (buttons.isEmpty()) {
            builder.setPositiveButton(R.string.ok, (d, w) -> click(null, true));
        }
        int others = 0;
        for (int i = 0; i < buttons.size(); i++) {
            AnnouncementButton button = buttons.get(i);
            boolean confirms = getConfirmAction() == null ? i == 0 : getConfirmAction().equals(button.getAction());
            if (confirms) {
                builder.setPositiveButton(button.getLabel(), (d, w) -> click(button.getAction(), true));
            } else if (others++ == 0) {
                builder.setNegativeButton(button.getLabel(), (d, w) -> click(button.getAction(), false));
            } else {
                builder.setNeutralButton(button.getLabel(), (d, w) -> click(button.getAction(), false));
            }
        }
        configure(builder);
        return builder.show();
    }

    private void click(AnnouncementButtonAction action, boolean confirmed) {
        if (actionHandler != null && action != null) actionHandler.onAction(action);
        if (listener == null) return;
        if (confirmed) {
            listener.onConfirmed();
        } else {
            listener.onCancelled();
        }
    }
}
