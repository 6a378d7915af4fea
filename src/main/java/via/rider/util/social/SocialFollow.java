/*
 * Opens one of the app's social pages so the rider can follow it, preferring the platform's
 * installed app over the web page. Each nested subclass wraps a SocialLink and supplies its icon,
 * view id, accessibility text and platform name. In follow, only a non-empty page id together with
 * the installed app package leads to an app deep link; otherwise the link's URL is opened with
 * ACTION_VIEW.
 */
package via.rider.util.social;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;

import bubble.dan.R;

import via.rider.ViaRiderApplication;
import via.rider.activities.BaseActivity2;
import via.rider.frontend.entity.social.SocialLink;
import via.rider.util.PackageUtils;

public abstract class SocialFollow {

    /**
     * Read only when follow runs, which takes both the page id and the fallback URL from it.
     */
    final SocialLink link;

    SocialFollow(SocialLink link) {
        this.link = link;
    }

    @DrawableRes
    public abstract int getIconRes();

    public abstract void follow(BaseActivity2 activity);

    public abstract int getViewId();

    public abstract String getTalkbackText();

    public abstract String getPlatformName();

    public static class FacebookFollow extends SocialFollow {

        public FacebookFollow(SocialLink link) {
            super(link);
        }

        @Override
        public String getTalkbackText() {
            // Resolved from the application context rather than an activity, so the text is
            // available before any follow call.
            return ViaRiderApplication.getInstance().getAppContext().getString(R.string.talkback_follow_us_on_facebook);
        }

        @Override
        public void follow(BaseActivity2 activity) {
            if (TextUtils.isEmpty(link.getPageId())) {
                Uri uri = Uri.parse(link.getUrl());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            } else {
                if (PackageUtils.isPackageInstalled(activity, "com.facebook.katana")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + link.getPageId()));
                    intent.setPackage("com.facebook.katana");
                    activity.startActivity(intent);
                } else {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link.getUrl())));
                }
            }
        }

        @Override
        public int getIconRes() {
            return R.drawable.ic_support_follow_facebook;
        }

        @Override
        public String getPlatformName() {
            return "Facebook";
        }

        @Override
        public int getViewId() {
            return R.id.ivFollowFacebook;
        }
    }

    public static class TwitterFollow extends SocialFollow {

        public TwitterFollow(SocialLink link) {
            super(link);
        }

        @Override
        public String getTalkbackText() {
            return ViaRiderApplication.getInstance().getAppContext().getString(R.string.talkback_follow_us_on_twitter);
        }

        @Override
        public void follow(BaseActivity2 activity) {
            if (TextUtils.isEmpty(link.getPageId())) {
                Uri uri = Uri.parse(link.getUrl());
                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } else {
                if (PackageUtils.isPackageInstalled(activity, "com.twitter.android")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=" + link.getPageId()));
                    intent.setPackage("com.twitter.android");
                    activity.startActivity(intent);
                } else {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link.getUrl())));
                }
            }
        }

        @Override
        public int getIconRes() {
            return R.drawable.ic_support_follow_twitter;
        }

        @Override
        public String getPlatformName() {
            return "Twitter";
        }

        @Override
        public int getViewId() {
            return R.id.ivFollowTwitter;
        }
    }

    public static class InstagramFollow extends SocialFollow {

        public InstagramFollow(SocialLink link) {
            super(link);
        }

        @Override
        public String getTalkbackText() {
            return ViaRiderApplication.getInstance().getAppContext().getString(R.string.talkback_follow_us_on_instagram);
        }

        @Override
        public void follow(BaseActivity2 activity) {
            if (TextUtils.isEmpty(link.getPageId())) {
                Uri uri = Uri.parse(link.getUrl());
                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } else {
                if (PackageUtils.isPackageInstalled(activity, "com.instagram.android")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/" + link.getPageId()));
                    intent.setPackage("com.instagram.android");
                    activity.startActivity(intent);
                } else {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link.getUrl())));
                }
            }
        }

        @Override
        public int getIconRes() {
            return R.drawable.ic_support_follow_instagram;
        }

        @Override
        public String getPlatformName() {
            return "Instagram";
        }

        @Override
        public int getViewId() {
            return R.id.ivFollowInstagram;
        }
    }
}
