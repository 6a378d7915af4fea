/*
 * Builds its children in code: the profile name, a card icon, the card name and a hidden progress
 * bar, in one horizontal row where the two text views share the spare width equally. Callers fill
 * the chips through the setters and attach their own click listeners; the view itself acts on no
 * taps. Both setPaymentVisible and setCreditCardIconVisibility set the card icon's visibility, so
 * whichever is called last wins.
 */
package via.rider.activities;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import bubble.dan.R;

/** The chips of the current profile (tap: switch profile) and of its payment method (tap: payment methods), with a progress spinner. */
public class ProfilePaymentView extends LinearLayout {
    private final TextView profileName;
    private final TextView cardName;
    private final ImageView cardIcon;
    private final ProgressBar progress;

    public ProfilePaymentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        profileName = new TextView(context);
        // Ids let the two text views be found by id.
        profileName.setId(R.id.tvProfileChipName);
        cardIcon = new ImageView(context);
        cardIcon.setImageResource(R.drawable.ic_card);
        cardName = new TextView(context);
        cardName.setId(R.id.tvPaymentChipName);
        progress = new ProgressBar(context);
        progress.setVisibility(GONE);
        // A width of 0 with weight 1 on both text views splits the leftover width between them
        // equally, while the icon and the progress bar keep their natural size.
        LayoutParams weight = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        addView(profileName, weight);
        addView(cardIcon);
        addView(cardName, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(progress);
    }

    public void showProgress() {
        progress.setVisibility(VISIBLE);
    }

    public void hideProgress() {
        progress.setVisibility(GONE);
    }

    /** The profile's name (and email, when given) and icon; only a switchable chip takes taps. */
    public void setProfile(String name, String email, int iconRes, boolean switchable) {
        // The email goes on a second line when present; an empty or null email leaves only the
        // name.
        profileName.setText(TextUtils.isEmpty(email) ? name : name + "\n" + email);
        profileName.setCompoundDrawablesRelativeWithIntrinsicBounds(iconRes, 0, 0, 0);
        // A disabled view does not fire its click listener, so a chip that can't be switched
        // ignores taps.
        profileName.setEnabled(switchable);
    }

    public void setPaymentVisible(boolean visible) {
        cardIcon.setVisibility(visible ? VISIBLE : GONE);
        cardName.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setCreditCardName(String name) {
        cardName.setText(name);
    }

    public void setCreditCardIconVisibility(int visibility) {
        cardIcon.setVisibility(visibility);
    }

    /** A set method reads as plain text; a missing one (the "add" prompt) stands out. */
    public void updateCreditCardStyle(boolean hasPaymentMethod, boolean prompt) {
        // The highlight color is used only when the prompt is asked for and there is no method:
        // hasPaymentMethod false with prompt true gives profile_add_payment, and the other three
        // pairs give profile_text.
        cardName.setTextColor(ContextCompat.getColor(getContext(), prompt && !hasPaymentMethod ? R.color.profile_add_payment : R.color.profile_text));
    }

    /** The personal profile's chip is shown selected. */
    public void setPersonalProfile(boolean personal) {
        profileName.setSelected(personal);
    }

    public void setProfileSelectionClickListener(View.OnClickListener listener) {
        profileName.setOnClickListener(listener);
    }

    public void setPaymentMethodClickListener(View.OnClickListener listener) {
        // The icon and the name share the listener, so a tap on either part of the chip opens the
        // payment methods.
        cardName.setOnClickListener(listener);
        cardIcon.setOnClickListener(listener);
    }
}
