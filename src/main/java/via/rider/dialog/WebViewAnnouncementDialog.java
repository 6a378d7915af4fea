/*
 * Builds an announcement whose content area is a WebView. It confirms through its open-webview
 * button. After the base class has set the title, message and buttons, configure replaces the
 * dialog's content view with a page loaded from that button's URL.
 */
package via.rider.dialog;

import android.app.Activity;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButton;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;
import via.rider.infra.utils.ObjectUtils;

/** An announcement that shows the page of its open-webview button inside the dialog. */
public class WebViewAnnouncementDialog extends DefaultAnnouncementDialog {
    public WebViewAnnouncementDialog(Activity activity, AnnouncementType type, Announcement announcement, AnnouncementListener listener) {
        super(activity, type, announcement, listener);
    }

    @Override
    protected AnnouncementButtonAction getConfirmAction() {
        return AnnouncementButtonAction.OPEN_WEBVIEW;
    }

    /**
     * Runs after every button has been added and just before the dialog is shown, so the view set
     * here is the one that appears.
     */
    @Override
    protected void configure(AlertDialog.Builder builder) {
        for (AnnouncementButton button : announcement.getButtons()) {
            // The URL is reached through resolveOrNull, and a null result means this button adds
            // no view.
            String url = ObjectUtils.resolveOrNull(() -> button.getActionData().getUrl());
            if (AnnouncementButtonAction.OPEN_WEBVIEW.equals(button.getAction()) && url != null) {
                WebView webView = new WebView(activity);
                webView.loadUrl(url);
                // Each matching button replaces the previous view, so with several OPEN_WEBVIEW
                // buttons only the last one's page is shown.
                builder.setView(webView);
            }
        }
    }
}
