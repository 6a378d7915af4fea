/*
 * Drives the app with Robolectric from the launcher through login, sign-up and phone verification.
 * Each step hands off to follow, which builds the next screen from the intent that Device.started
 * returns for the previous one, then calls show to print that screen's texts and save its picture.
 * The steps must run in this order because each screen exists only after the one before it has
 * started it. The only state shared between steps is the screen counter, which numbers the saved
 * pictures in the order they were shown.
 */
package via.rider;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import bubble.dan.R;
import via.rider.activities.EnterVerificationCodeActivity;
import via.rider.activities.HomeActivity;
import via.rider.activities.LoginActivity;
import via.rider.activities.SignUpActivity;
import via.rider.managers.AppPreferences;
import via.rider.testing.BackendRule;
import via.rider.testing.Device;

/**
 * The start (not part of the test suite; run it with {@code mvn -B test -Dtest=StartRunner}): the app from
 * its launcher against the backend replacement. A new rider, in New York, goes from the login page to
 * sign-up, verifies the phone with the code the backend sent, and reaches the map. Each screen's texts
 * are printed and its picture saved under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartRunner {
    @Rule public BackendRule server = new BackendRule();
    /**
     * Count of screens pictured so far; it is incremented before use, so the first file gets 01.
     */
    private int screens;

    @Test
    public void start() throws IOException {
        // Set before the launcher is built, so the location is already in place when the first
        // screen starts.
        Device.placeAt(40.75, -73.99);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The home screen is only set up and never pictured; follow builds and pictures the login
        // screen that home started.
        LoginActivity login = follow(home, LoginActivity.class);

        login.findViewById(R.id.dont_have_account_link).performClick();
        SignUpActivity signUp = follow(login, SignUpActivity.class);
        Device.type(signUp, R.id.first_name, "Ann");
        Device.type(signUp, R.id.last_name, "Lee");
        Device.type(signUp, R.id.cell_phone, "2125550123");
        Device.type(signUp, R.id.etEmail, "ann@example.com");
        Device.type(signUp, R.id.etPassword, "secret12");
        show(signUp);
        // The toolbar button submits the sign-up form; the next screen is the activity that this
        // click started.
        signUp.findViewById(R.id.toolbar_button).performClick();

        EnterVerificationCodeActivity code = follow(signUp, EnterVerificationCodeActivity.class);
        // The code is looked up in the backend's outbox by the number in E.164 form: the ten typed
        // digits with +1 in front.
        Device.type(code, R.id.inputCodeView, server.backend.riders.outbox.get("+12125550123"));
        // The map screen's class comes from preferences, so the test asks for the same class that
        // the app will start.
        follow(code, AppPreferences.getInstance(code).getMapActivityClass());
    }

    /**
     * Takes the intent that the given activity started for the given screen, builds and sets up
     * that screen with it, makes it visible and pictures it.
     */
    private <T extends Activity> T follow(Activity from, Class<T> screen) throws IOException {
        Intent intent = Device.started(from, screen);
        T activity = Robolectric.buildActivity(screen, intent).setup().visible().get();
        show(activity);
        return activity;
    }

    private void show(Activity activity) throws IOException {
        // Runs pending main-looper tasks first, so posted layout and data updates are reflected in
        // both the texts and the picture.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView().getRootView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + String.join(" | ", texts));
        // Sized to the root's laid-out bounds; the NATIVE graphics mode on the class is what makes
        // draw paint real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // %02d pads the counter, and the sign-up screen is pictured twice, empty and then filled,
        // so it appears as 02-SignUpActivity.png and 03-SignUpActivity.png.
        File file = new File("target/screens", String.format("%02d-%s.png", ++screens, activity.getClass().getSimpleName()));
        // Creates target/screens if it is missing; the result is not checked, so a failure would
        // show up when the stream opens.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Depth-first walk that collects what each visible TextView shows; a view that is not VISIBLE
     * hides its whole subtree.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Applies the view's transformation method, so a password field contributes its masked
            // form rather than the typed characters.
            CharSequence shown = text.getTransformationMethod() == null ? text.getText() : text.getTransformationMethod().getTransformation(text.getText(), text);
            // An empty EditText contributes its hint in brackets, for example [Email]; other empty
            // texts are skipped.
            if (shown.length() == 0 && view instanceof EditText && text.getHint() != null) shown = "[" + text.getHint() + "]";
            if (shown.length() > 0) texts.add(shown.toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
