/*
 * Callback interface: an implementer receives a ServiceAreaResponse through onResponse.
 */
package via.rider.util;

import via.rider.frontend.response.ServiceAreaResponse;

public interface ServiceAreaListener {
    void onResponse(ServiceAreaResponse response);
}
