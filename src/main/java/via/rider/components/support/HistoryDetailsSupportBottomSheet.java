/*
 * Lists a ride's support actions as tappable rows and opens itself. Visibility alone is its open
 * state, so isOpen and close just read and set it.
 */
package via.rider.components.support;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.function.Consumer;

import bubble.dan.R;
import via.rider.frontend.entity.support.SupportAction;

/** The support actions for a ride, one row each; open while visible. */
public class HistoryDetailsSupportBottomSheet extends LinearLayout {
    private final LinearLayout actions;

    public HistoryDetailsSupportBottomSheet(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.history_details_support_bottom_sheet, this);
        actions = findViewById(R.id.llSupportActions);
    }

    public void showActions(List<SupportAction> supportActions, Consumer<SupportAction> onActionClick) {
        // Old rows are removed so each call shows only the given actions; an empty list still
        // opens the sheet, with no rows.
        actions.removeAllViews();
        for (SupportAction action : supportActions) {
            TextView row = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.support_sheet_row, actions, false);
            row.setText(action.getActionInfo().getTitle());
            // Each row passes its own action to the callback given with this call.
            row.setOnClickListener(v -> onActionClick.accept(action));
            actions.addView(row);
        }
        setVisibility(VISIBLE);
    }

    public boolean isOpen() {
        return getVisibility() == VISIBLE;
    }

    public void close() {
        // The rows stay in place until the next showActions.
        setVisibility(GONE);
    }
}
