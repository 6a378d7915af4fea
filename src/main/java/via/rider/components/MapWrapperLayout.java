package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;

/** The map's container: it keeps the map and the marker height, so views placed over a marker clear its pin. */
public class MapWrapperLayout extends RelativeLayout {
    private GoogleMap map;
    private int markerHeight;

    public MapWrapperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attachMap(GoogleMap map, int markerHeight) {
        this.map = map;
        this.markerHeight = markerHeight;
    }

    public GoogleMap getMap() {
        return map;
    }

    public int getMarkerHeight() {
        return markerHeight;
    }
}
