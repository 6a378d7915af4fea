/*
 * Loads the sign-up agreements and the missing-agreements message once, in the constructor, and
 * tracks which agreement ids the rider has ticked. Checks are kept by id in a set, while the list
 * keeps the configuration's order. Approved and missing agreements therefore come back in that
 * order. With no configuration, or no agreement list in it, the list stays empty and nothing is
 * ever missing.
 */
package via.rider.model.viewModel.agreements;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import via.rider.ViaRiderApplication;
import via.rider.frontend.entity.rider.configurations.Agreement;
import via.rider.frontend.entity.rider.configurations.SignUpConfigurations;
import via.rider.infra.utils.ObjectUtils;
import via.rider.repository.RiderConfigurationRepository;

/** The legal agreements of sign-up (from the rider configuration) and which of them the rider accepted. */
public class AgreementsViewModel extends ViewModel {
    private final List<Agreement> agreements = new ArrayList<>();
    /**
     * Keyed by id, so two agreements sharing an id are checked and unchecked together.
     */
    private final Set<String> accepted = new HashSet<>();
    private final String missingAgreementsMessage;

    public AgreementsViewModel() {
        SignUpConfigurations configurations = ObjectUtils.resolveOrNull(() -> RiderConfigurationRepository.getInstance(ViaRiderApplication.getInstance()).getSignUpConfigurations());
        // A null configuration or a null agreement list leaves the list empty instead of failing.
        if (configurations != null && configurations.getAgreements() != null) {
            agreements.addAll(configurations.getAgreements());
        }
        missingAgreementsMessage = configurations == null ? null : configurations.getMissingAgreementsMessage();
    }

    public boolean hasAgreements() {
        return !agreements.isEmpty();
    }

    public List<Agreement> getAgreements() {
        return agreements;
    }

    public void setAgreementChecked(Agreement agreement, boolean checked) {
        if (checked) {
            accepted.add(agreement.getId());
        } else {
            accepted.remove(agreement.getId());
        }
    }

    public boolean isAgreementChecked(Agreement agreement) {
        return accepted.contains(agreement.getId());
    }

    public List<Agreement> getApprovedAgreements() {
        List<Agreement> approved = new ArrayList<>();
        for (Agreement agreement : agreements) {
            if (accepted.contains(agreement.getId())) approved.add(agreement);
        }
        return approved;
    }

    /** The required agreements not accepted yet. */
    public List<Agreement> getMissingAgreements() {
        List<Agreement> missing = new ArrayList<>();
        for (Agreement agreement : agreements) {
            // Optional agreements never count as missing, whether checked or not.
            if (agreement.isRequired() && !accepted.contains(agreement.getId())) missing.add(agreement);
        }
        return missing;
    }

    public String getMissingAgreementsMessage() {
        return missingAgreementsMessage;
    }

    /** The ids of the missing agreements, comma separated. */
    public String getMissingAgreementsForAnalytics() {
        List<String> ids = new ArrayList<>();
        for (Agreement agreement : getMissingAgreements()) {
            ids.add(agreement.getId());
        }
        // Gives an empty string when nothing is missing; for example, missing ids a and b give
        // "a,b".
        return String.join(",", ids);
    }
}
