/*
 * Shows the most recent expense code in the form that asks for one. render copies it from the
 * proposal view model, and setRecentExpenseCode can set it directly.
 */
package via.rider.components.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import bubble.dan.R;
import via.rider.model.RecentExpenseCode;
import via.rider.refactoring.components.ViewModelLayout;
import via.rider.viewmodel.ProposalViewModel;

/** Asks for the expense code a business ride needs, offering the last one used. */
public class ExpenseCodeMandatoryViewNew extends ViewModelLayout<ProposalViewModel> {
    public ExpenseCodeMandatoryViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRecentExpenseCode(RecentExpenseCode code) {
        ((TextView) findViewById(R.id.tvRecentExpenseCode)).setText(code == null ? null : code.getCode());
    }

    @Override
    protected void render(ProposalViewModel viewModel) {
        // Called with the ProposalViewModel by the ViewModelLayout base, which this class extends.
        setRecentExpenseCode(viewModel.getRecentExpenseCode());
    }
}
