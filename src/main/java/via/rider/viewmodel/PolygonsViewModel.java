/*
 * Reads the service areas from the account cache's service-area repository and publishes their
 * polygons as one PolygonUIModel. It also answers whether a point lies in them. The model is built
 * in the constructor and changes only when reload is called again. getPolygonsInfo rereads the
 * repository on each call.
 */
package via.rider.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import via.rider.account.cache.AccountCacheHolder;
import via.rider.frontend.entity.servicearea.ServiceArea;
import via.rider.frontend.response.ServiceAreaResponse;
import via.rider.model.PolygonUIModel;

/** The service areas the map outlines, from the last service-area reply. */
public class PolygonsViewModel extends RiderViewModel {
    private final MutableLiveData<PolygonUIModel> polygonUiModel = new MutableLiveData<>();

    public PolygonsViewModel() {
        reload();
    }

    public LiveData<PolygonUIModel> getPolygonUiModel() {
        return polygonUiModel;
    }

    /**
     * A missing reply or a missing list gives an empty list. reload then publishes a model with no
     * polygons, and getPolygonsInfo reports the point as outside.
     */
    private List<ServiceArea> areas() {
        ServiceAreaResponse response = AccountCacheHolder.getInstance().getServiceAreaRepository().getServiceAreasResponse();
        return response == null || response.getServiceAreas() == null ? new ArrayList<>() : response.getServiceAreas();
    }

    public void reload() {
        List<List<via.rider.frontend.entity.location.LatLng>> polygons = new ArrayList<>();
        // Polygons keep the order of the areas, so the indices that getPolygonsInfo reports line
        // up with them.
        for (ServiceArea area : areas()) polygons.add(area.getPolygon());
        polygonUiModel.setValue(new PolygonUIModel(polygons));
    }

    /** Which service areas (by their place in the list) hold the point. */
    public String getPolygonsInfo(LatLng point) {
        List<Integer> inside = new ArrayList<>();
        List<ServiceArea> areas = areas();
        // Example: a point inside areas 0 and 2 gives "inside service areas [0, 2]".
        for (int i = 0; i < areas.size(); i++) {
            if (areas.get(i).contains(point.latitude, point.longitude)) inside.add(i);
        }
        return inside.isEmpty() ? "outside every service area" : "inside service areas " + inside;
    }
}
