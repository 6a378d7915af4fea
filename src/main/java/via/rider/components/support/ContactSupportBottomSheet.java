/*
 * Builds one row for each valid support option of an account and reports the row the rider taps.
 * The account type decides whether rows show phone numbers or mail addresses. setSupportAccount
 * fills the sheet and reset empties it; the cancel and option listeners are set separately.
 */
package via.rider.components.support;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import bubble.dan.R;
import via.rider.frontend.entity.support.account.ContactSupportOption;
import via.rider.frontend.entity.support.account.ContactSupportType;
import via.rider.frontend.entity.support.account.SupportAccount;

/** Lets the rider pick one of several phone numbers or mail addresses of support. */
public class ContactSupportBottomSheet extends LinearLayout {
    public interface OnContactSupportOptionClickListener {
        void onContactOptionSelected(ContactSupportOption option);
    }

    private final TextView title;
    private final LinearLayout options;
    private OnContactSupportOptionClickListener listener;

    public ContactSupportBottomSheet(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The sheet's layout is inflated into this view, so the title and the options container
        // must be in it before the lookups below.
        inflate(context, R.layout.contact_support_bottom_sheet, this);
        title = findViewById(R.id.tvContactSupportTitle);
        options = findViewById(R.id.llContactSupportOptions);
    }

    public void setOnHideClickListener(OnClickListener listener) {
        findViewById(R.id.tvContactSupportCancel).setOnClickListener(listener);
    }

    public void setOnContactSupportOptionClick(OnContactSupportOptionClickListener listener) {
        this.listener = listener;
    }

    public void setSupportAccount(SupportAccount account) {
        // Clearing first keeps repeated calls from stacking rows left from an earlier account.
        reset();
        boolean call = account.getType() == ContactSupportType.CALL;
        title.setText(call ? R.string.support_call_title : R.string.support_email_title);
        for (ContactSupportOption option : account.getValidOptions()) {
            TextView row = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.support_sheet_row, options, false);
            // A null or empty sub-service name falls back to the general label.
            String name = option.getSubServiceName() == null || option.getSubServiceName().isEmpty()
                    ? getContext().getString(R.string.support_general) : option.getSubServiceName();
            row.setText(getContext().getString(R.string.support_contact_option, name, call ? option.getPhone() : option.getMail()));
            // The listener is read at click time, so it may be set after the rows are built, but
            // it must be set before the first tap.
            row.setOnClickListener(v -> listener.onContactOptionSelected(option));
            options.addView(row);
        }
    }

    public void reset() {
        options.removeAllViews();
    }
}
