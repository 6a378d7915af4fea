// Stand-in for Braintree Android v3 (payment SDK, not served here): what the Google Pay sheet asks the rider to pay.
package com.braintreepayments.api.models;

import com.google.android.gms.wallet.TransactionInfo;

public class GooglePaymentRequest {
    private TransactionInfo transactionInfo;

    public GooglePaymentRequest transactionInfo(TransactionInfo transactionInfo) {
        this.transactionInfo = transactionInfo;
        return this;
    }

    public TransactionInfo getTransactionInfo() {
        return transactionInfo;
    }
}
