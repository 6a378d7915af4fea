package via.rider.frontend.response;

import java.util.List;

import via.rider.frontend.entity.servicearea.ServiceArea;

/** The areas the service covers in the rider's city. */
public class ServiceAreaResponse {
    private List<ServiceArea> serviceAreas;

    public ServiceAreaResponse() {
    }

    public ServiceAreaResponse(List<ServiceArea> serviceAreas) {
        this.serviceAreas = serviceAreas;
    }

    public List<ServiceArea> getServiceAreas() {
        return serviceAreas;
    }
}
