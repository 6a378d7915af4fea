package via.rider.model.payments;

/** The provider gave no nonce: declined (with the gateway's status), failed, or cancelled by the rider. */
public class NonceCreationException extends Exception {
    private final Integer serverStatus;

    public NonceCreationException(Exception reason, Integer serverStatus) {
        super(reason);
        this.serverStatus = serverStatus;
    }

    public Integer getServerStatus() {
        return serverStatus;
    }

    /** The request code of the payment screen the rider closed; null when the rider did not cancel. */
    public Integer getCancelRequestCode() {
        return getCause() instanceof CancelledException ? ((CancelledException) getCause()).requestCode : null;
    }

    public static class CancelledException extends Exception {
        final int requestCode;

        public CancelledException(int requestCode) {
            super("cancelled " + requestCode);
            this.requestCode = requestCode;
        }
    }
}
