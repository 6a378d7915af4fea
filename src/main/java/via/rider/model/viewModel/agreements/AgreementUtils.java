package via.rider.model.viewModel.agreements;

import android.util.Patterns;

import via.rider.frontend.entity.rider.configurations.Agreement;

public class AgreementUtils {
    /** The agreement's full text is a web page that can be opened. */
    public static boolean hasValidUrl(Agreement agreement) {
        String url = agreement.getAgreementDetails() == null ? null : agreement.getAgreementDetails().getUrl();
        return url != null && Patterns.WEB_URL.matcher(url).matches();
    }
}
