package via.rider.repository;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import via.rider.repository.entities.PoiEntity;

/** The points of interest of the rider's area, for the screens that watch them. */
public class PoiRepository {
    private final MutableLiveData<List<PoiEntity>> pois = new MutableLiveData<>(new ArrayList<>());

    public MutableLiveData<List<PoiEntity>> getPois() {
        return pois;
    }
}
