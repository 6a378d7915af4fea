/*
 * Turns one ShareContent into a share action for a single channel, plus the icon, label, view id
 * and channel name a share screen needs to show it. Each nested subclass wraps the same content.
 * In share, it first records analytics through trackShare and then hands the message to another
 * app by intent or SDK dialog. Most channels show an error dialog when launching fails. Email, SMS
 * and WhatsApp fill an empty message through resolveMessage, Twitter uses its own fallback string,
 * and Facebook and the native share pass the content's message as is.
 */
package via.rider.util.social;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import bubble.dan.R;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.forter.mobile.fortersdk.models.TrackType;
import com.mparticle.MParticle;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.activities.BaseActivity2;
import via.rider.frontend.entity.social.ShareContent;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.util.DialogUtils;
import via.rider.util.PackageUtils;
import via.rider.util.RideFeedbackUtils;
import via.rider.util.TrackingUtils;

/**
 * Subclasses are built by ShareOptionFactory from the content's type string. Each returns fixed
 * resources and differs mainly in how share launches the target app.
 */
public abstract class ShareOption {

    /**
     * Holds the share texts, links and email fields. Subclasses read them when share runs, not at
     * construction.
     */
    final ShareContent content;

    public ShareOption(ShareContent content) {
        this.content = content;
    }

    @DrawableRes
    public abstract int getIconRes();

    public abstract String getChannelName();

    public abstract void share(BaseActivity2 activity, boolean isDuringRide);

    public abstract int getViewId();

    @StringRes
    public abstract int getLabelRes();

    /**
     * Called first in every share implementation, before any launch attempt, so an attempt is
     * counted even if the target app is missing or the launch fails. It sends an InitiateReferral
     * social event plus a SHARE tracking event. For example, channel "sms" during a ride gives the
     * attributes {channel=sms, during_ride=Y}.
     */
    final void trackShare(BaseActivity2 activity, String channel, boolean isDuringRide) {
        HashMap<String, String> channelAttributes = new HashMap<>();
        channelAttributes.put("channel", channel);
        channelAttributes.put("during_ride", isDuringRide ? "Y" : "N");
        AnalyticsLogger.logCustomProperty("InitiateReferral", MParticle.EventType.Social, channelAttributes);
        TrackingUtils.track(TrackType.SHARE, "COPY_REFERRAL_CODE");
    }

    // Falls back to a message with the rider's referral code when none is given
    final String resolveMessage(Context context, String message) {
        // Null and empty both count as missing. The account is read from the application's
        // repository at call time. When it or its rider account is not loaded, the fallback body
        // is formatted without a referral code.
        if (TextUtils.isEmpty(message)) {
            GetAccountResponse rider = ViaRiderApplication.getInstance().getAccountRepository().getAccountResponse();
            String referral = "";
            if (rider != null && rider.getRiderAccount() != null) {
                referral = rider.getRiderAccount().getReferralCode();
            }

            return String.format(context.getResources().getString(R.string.refer_friend_fallback_body), referral);
        }

        return message;
    }

    /**
     * Prefers the Facebook SDK dialog, then the Facebook app's share intent handlers, then opening
     * the share URL.
     */
    public static class FacebookShare extends ShareOption {

        public FacebookShare(ShareContent content) {
            super(content);
        }

        @Override
        public int getIconRes() {
            return R.drawable.ic_share_facebook;
        }

        @Override
        public int getLabelRes() {
            return R.string.talkback_share_via_fb;
        }

        @Override
        public String getChannelName() {
            return "Facebook";
        }

        @Override
        public int getViewId() {
            return R.id.ivShareFacebook;
        }

        @Override
        public void share(BaseActivity2 activity, boolean isDuringRide) {
            trackShare(activity, "facebook", isDuringRide);

            //Use Facebook SDK share dialog when it can show link content
            FacebookDialogBase shareDialog = new ShareDialog(activity);
            // In the SDK path the quote carries the share message, while the link URL is parsed
            // from the content's Facebook promo field, not from the share URL used by the last
            // fallback.
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
                builder.setQuote(getShareMessage());
                builder.setContentUrl(Uri.parse(getPromoMessage()));
                shareDialog.show(builder.build());
            } else {
                // Otherwise the composer route runs. An ActivityNotFoundException, which
                // tryLaunchComponent throws once every candidate fails, switches to opening the
                // share link. Any other exception only shows a generic sharing error.
                try {
                    shareViaComposer(activity);
                } catch (ActivityNotFoundException exception) {
                    openShareLinkFallback(activity);
                } catch (Exception exception) {
                    DialogUtils.showErrorDialog(activity, activity.getString(R.string.general_sharing_exception));
                }
            }
        }

        /**
         * Last resort: views the share URL with ACTION_VIEW and lets the system pick a handler. If
         * that cannot start either, an error dialog is shown instead of throwing.
         */
        private void openShareLinkFallback(BaseActivity2 activity) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getShareLink()));
                activity.startActivity(intent);
            } catch (Exception exception) {
                DialogUtils.showErrorDialog(activity, activity.getString(R.string.general_sharing_error));
            }
        }

        /**
         * Sends the share message directly to one of the Facebook app's composer activities.
         */
        private void shareViaComposer(BaseActivity2 activity) {
            // Candidate handler class names inside the Facebook app package, tried in insertion
            // order by tryLaunchComponent.
            List<String> possibleComponentClassNames = new LinkedList<>();

            possibleComponentClassNames.add("com.facebook.katana.activity.composer.ImplicitShareIntentHandler");
            possibleComponentClassNames.add("com.facebook.composer.shareintent.ImplicitShareIntentHandler");
            possibleComponentClassNames.add("com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias");

            tryLaunchComponent(activity, "com.facebook.katana", possibleComponentClassNames, getShareMessage());
        }

        /**
         * Tries an explicit ACTION_SEND text/plain intent for each class in order and returns
         * after the first startActivity that does not throw. Each failure is printed and the next
         * class is tried. When all fail, or the list is empty, it throws ActivityNotFoundException
         * so share can fall back to the link. With three candidates where only the second exists,
         * the first throws, the second starts and the third is never tried.
         */
        private void tryLaunchComponent(Activity activity, String componentPackage, List<String> componentClasses,
                                        String message) {
            for (String componentClass : componentClasses) {
                try {
                    Intent intent = new Intent();
                    intent.setClassName(componentPackage, componentClass);
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, message);
                    activity.startActivity(intent);

                    //Stop loop upon success
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Component not found - try next one
                }
            }

            throw new ActivityNotFoundException("No matching activity found");
        }

        private String getShareMessage() {
            return content.getShareMessage();
        }

        private String getShareLink() {
            return content.getShareUrl();
        }

        private String getPromoMessage() {
            return content.getFacebookWithPromoCode();
        }
    }

    /**
     * Posts through the Twitter SDK composer, bound to the calling activity, with the content's
     * message or a fixed resource text.
     */
    public static class TwitterShare extends ShareOption {

        public TwitterShare(ShareContent content) {
            super(content);
        }

        @Override
        public String getChannelName() {
            return "Twitter";
        }

        @Override
        public int getIconRes() {
            return R.drawable.ic_share_twitter;
        }

        @Override
        public int getLabelRes() {
            return R.string.talkback_share_via_twitter;
        }

        @Override
        public int getViewId() {
            return R.id.ivShareTwitter;
        }

        @Override
        public void share(BaseActivity2 activity, boolean isDuringRide) {
            trackShare(activity, "twitter", isDuringRide);

            TweetComposer.Builder builder = new TweetComposer.Builder(activity);
            builder.text(getShareText(activity));
            builder.show();
        }

        private String getShareText(Context context) {
            String message = content.getShareMessage();
            // Null and empty both select the twitter_share_text resource; unlike resolveMessage,
            // no referral code is inserted.
            if (TextUtils.isEmpty(message)) {
                return context.getResources().getString(R.string.twitter_share_text);
            }

            return message;
        }
    }

    public static class WhatsappShare extends ShareOption {

        public WhatsappShare(ShareContent content) {
            super(content);
        }

        @Override
        public String getChannelName() {
            return "Whatsapp";
        }

        @Override
        public int getIconRes() {
            return R.drawable.ic_share_whatapp;
        }

        @Override
        public int getLabelRes() {
            return R.string.talkback_share_via_whatsapp;
        }

        @Override
        public int getViewId() {
            return R.id.ivShareWhatsapp;
        }

        @Override
        public void share(BaseActivity2 activity, boolean isDuringRide) {
            //Launch whatsapp if installed
            trackShare(activity, "whatsapp", isDuringRide);

            // The package check comes first, so a missing app gets the WhatsApp-specific error
            // without any intent attempt. The same message is shown when the app is installed but
            // no activity handles the whatsapp scheme.
            if (PackageUtils.isPackageInstalled(activity, "com.whatsapp")) {
                try {
                    String message = resolveMessage(activity, content.getShareMessage());
                    // Uri.encode percent-escapes the message so spaces, ampersands and question
                    // marks stay inside the text parameter. For example, "Hi & bye" becomes
                    // text=Hi%20%26%20bye.
                    Uri uriUrl = Uri.parse("whatsapp://send?text=" + Uri.encode(message));
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, uriUrl));
                } catch (android.content.ActivityNotFoundException ex) {
                    DialogUtils.showErrorDialog(activity, activity.getString(R.string.whatsapp_sharing_exception));
                } catch (Exception ex) {
                    DialogUtils.showErrorDialog(activity, activity.getString(R.string.general_sharing_exception));
                }
            } else {
                DialogUtils.showErrorDialog(activity, activity.getString(R.string.whatsapp_sharing_exception));
            }
        }
    }

    public static class SmsShare extends ShareOption {

        public SmsShare(ShareContent content) {
            super(content);
        }

        @Override
        public int getIconRes() {
            return R.drawable.ic_share_text;
        }

        @Override
        public String getChannelName() {
            return "SMS";
        }

        @Override
        public int getLabelRes() {
            return R.string.talkback_share_via_sms;
        }

        @Override
        public int getViewId() {
            return R.id.ivShareSMS;
        }

        @Override
        public void share(BaseActivity2 activity, boolean isDuringRide) {
            trackShare(activity, "sms", isDuringRide);
            try {
                // ACTION_SENDTO with a bare smsto: URI targets messaging apps without a recipient.
                // The text goes in the sms_body extra and compose_mode is set to true.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                String message = resolveMessage(activity, content.getShareMessage());
                intent.putExtra("sms_body", message);
                intent.putExtra("compose_mode", true);
                activity.startActivity(intent);

            } catch (android.content.ActivityNotFoundException ex) {
                // ActivityNotFoundException means no app handles smsto:, so the SMS-specific
                // message is shown; other failures get the generic text.
                DialogUtils.showErrorDialog(activity, activity.getString(R.string.error_no_sendsms_activity));
            } catch (Exception ex) {
                DialogUtils.showErrorDialog(activity, activity.getString(R.string.general_sharing_exception));
            }
        }
    }

    public static class EmailShare extends ShareOption {

        public EmailShare(ShareContent content) {
            super(content);
        }

        @Override
        public int getIconRes() {
            return R.drawable.ic_share_email;
        }

        @Override
        public String getChannelName() {
            return "Email";
        }

        @Override
        public int getLabelRes() {
            return R.string.talkback_share_via_email;
        }

        @Override
        public int getViewId() {
            return R.id.ivShareEmail;
        }

        @Override
        public void share(BaseActivity2 activity, boolean isDuringRide) {
            trackShare(activity, "email", isDuringRide);

            // The email body, not the share message, is passed to resolveMessage, so an empty body
            // still gets the referral fallback text.
            String message = resolveMessage(activity, content.getEmailBody());
            String subject = content.getEmailSubject();
            // Only null triggers the fallback subject; an empty subject is passed through
            // unchanged.
            if (subject == null) {
                subject = activity.getResources().getString(R.string.refer_friend_fallback_subject);
            }
            try {
                // The mailto: data restricts ACTION_SENDTO to apps that handle email addresses,
                // and FLAG_ACTIVITY_NEW_TASK starts the mail app in its own task.
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
                emailIntent.setType("text/plain");
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(emailIntent);
            } catch (android.content.ActivityNotFoundException ex) {
                DialogUtils.showErrorDialog(activity, activity.getString(R.string.error_no_sendmail_activity));
            } catch (Exception ex) {
                DialogUtils.showErrorDialog(activity, activity.getString(R.string.general_sharing_exception));
            }
        }
    }

    public static class NativeShare extends ShareOption {

        public NativeShare(ShareContent content) {
            super(content);
        }

        @Override
        public int getIconRes() {
            return R.drawable.ic_share_general;
        }

        @Override
        public String getChannelName() {
            return "Native";
        }

        @Override
        public int getLabelRes() {
            return R.string.talkback_share_via_system_options;
        }

        @Override
        public int getViewId() {
            return R.id.ivShareGeneral;
        }

        @Override
        public void share(BaseActivity2 activity, boolean isDuringRide) {
            trackShare(activity, "general", isDuringRide);
            // Passes the content's share message unchanged, without resolveMessage, so an empty
            // message gets no referral fallback here.
            RideFeedbackUtils.shareText(activity, content.getShareMessage());
        }
    }
}
