package via.rider.refactoring.components;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import bubble.dan.R;
import via.rider.viewmodel.MapViewModel;

/** A banner over the map with a message for the rider (e.g. to verify the email); shown while planning. */
public class EmailVerificationWarningViewNew extends ViewModelLayout<MapViewModel> {
    private String message;

    public EmailVerificationWarningViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showMessage(String text) {
        message = text;
        if (getViewModel() != null) render(getViewModel());
    }

    @Override
    protected void render(MapViewModel viewModel) {
        ((TextView) findViewById(R.id.tvInfoBanner)).setText(message);
        setVisibility(!TextUtils.isEmpty(message) && viewModel.isPlanning() ? VISIBLE : GONE);
    }
}
