package via.rider.model.payments;

/** The payment info lacks what the provider needs, so the payment could not start. */
public class TechnicalIssueException extends Exception {
}
