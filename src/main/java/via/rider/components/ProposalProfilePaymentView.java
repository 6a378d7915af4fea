/*
 * Rewrites its payment line each time it becomes visible, using the default payment method read
 * from the application's payment state repository.
 */
package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import bubble.dan.R;
import via.rider.ViaRiderApplication;
import via.rider.frontend.entity.payment.PaymentMethodDetails;

/** What the ride will be paid with: the rider's default payment method. */
public class ProposalProfilePaymentView extends LinearLayout {
    public ProposalProfilePaymentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onVisibilityChanged(android.view.View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // This runs on a visibility change of this view or of an ancestor, but only a change to
        // VISIBLE, with tvProposalPayment present, rewrites the text.
        if (visibility != VISIBLE || findViewById(R.id.tvProposalPayment) == null) return;
        // With no default method the text is proposal_no_payment_method. Otherwise
        // proposal_pay_with is filled with the method's name, or with the name of its payment
        // method constant when the name is null.
        PaymentMethodDetails method = ViaRiderApplication.getInstance().getPaymentStateRepository().getDefaultPaymentMethod();
        ((TextView) findViewById(R.id.tvProposalPayment)).setText(method == null ? getContext().getString(R.string.proposal_no_payment_method)
                : getContext().getString(R.string.proposal_pay_with, method.getName() != null ? method.getName() : method.getPaymentMethod().name()));
    }
}
