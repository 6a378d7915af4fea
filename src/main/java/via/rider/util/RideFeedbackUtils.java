package via.rider.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.security.SecureRandom;
import java.util.function.Consumer;

import bubble.dan.R;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.location.LocationInfo;
import via.rider.infra.utils.Optional;
import via.rider.repository.CityRepository;

/** Emails to support, plain-text shares, and opening the store, the mail app and outside links. */
public class RideFeedbackUtils {
    /**
     * Builds an email to support whose body tells support who and where the rider is (rider id, city,
     * app version, device), and hands it to the consumer to start.
     */
    public static void sendSupportEmail(Optional<WhoAmI> credentials, String to, Context context, Consumer<Intent> consumer) {
        LocationInfo city = new CityRepository(context).getCity();
        String body = context.getString(R.string.support_email_body,
                credentials.isPresent() ? String.valueOf(credentials.get().getId()) : "-",
                city != null ? city.getCityName() : "-",
                AppInfoUtils.getVersionText(context),
                Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to))
                .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.support_email_subject))
                .putExtra(Intent.EXTRA_TEXT, body);
        consumer.accept(intent);
    }

    /** Offers the text to every app that takes a plain-text share. */
    public static void shareText(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_via)));
    }

    /** Opens the store's page of this app (the store app, else its web page). */
    public static void openStore(Context context) {
        openStorePage(context, context.getPackageName());
    }

    private static void openStorePage(Context context, String packageName) {
        try {
            startNewTask(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            startNewTask(context, new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /** Opens the rider's mail app, to read a mail the service sent. */
    public static void openEmailApp(Context context) {
        try {
            startNewTask(context, Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_EMAIL));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.couldnt_start_email_app, Toast.LENGTH_LONG).show();
        }
    }

    /** Opens the url; without one, the app of the package (its store page when it is not installed). */
    public static void openExternalLink(Context context, String packageName, String url) {
        Intent launch = TextUtils.isEmpty(url) ? context.getPackageManager().getLaunchIntentForPackage(packageName) : null;
        if (!TextUtils.isEmpty(url)) {
            startNewTask(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else if (launch != null) {
            startNewTask(context, launch);
        } else {
            openStorePage(context, packageName);
        }
    }

    public static boolean isPlayServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /** A random password of 16 letters and digits, for a sign-up that asks for none. */
    public static String generatePassword() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";
        SecureRandom random = new SecureRandom();
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            password.append(chars.charAt(random.nextInt(chars.length())));
        }
        return password.toString();
    }

    private static void startNewTask(Context context, Intent intent) {
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
