package via.rider.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.util.function.Consumer;

import bubble.dan.R;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.location.LocationInfo;
import via.rider.infra.utils.Optional;
import via.rider.repository.CityRepository;

/** Emails to support and plain-text shares. */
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
}
