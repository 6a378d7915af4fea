package via.smvvm.dimensions;

import java.util.List;

/** A view that covers part of the map and says how much. */
public interface DimensionsProvider {
    List<DimensionModel> getDimensions();
}
