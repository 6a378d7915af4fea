// Stand-in for Braintree Android v3's DataCollector (payment SDK, not served here): the device data sent
// with a payment, a JSON object with a fresh correlation id.
package com.braintreepayments.api;

import com.braintreepayments.api.interfaces.BraintreeResponseListener;

import java.util.UUID;

public class DataCollector {
    public static void collectDeviceData(BraintreeFragment fragment, BraintreeResponseListener<String> listener) {
        listener.onResponse("{\"correlation_id\":\"" + UUID.randomUUID().toString().replace("-", "") + "\"}");
    }
}
