package via.rider.repository;

import via.rider.frontend.response.ServiceAreaResponse;

/** The last service areas the backend sent, for the screens that show or check them. */
public class ServiceAreaRepository {
    private ServiceAreaResponse serviceAreas;

    public void updateServiceAreasResponse(ServiceAreaResponse response) {
        serviceAreas = response;
    }

    /** Null until the service areas are known. */
    public ServiceAreaResponse getServiceAreasResponse() {
        return serviceAreas;
    }
}
