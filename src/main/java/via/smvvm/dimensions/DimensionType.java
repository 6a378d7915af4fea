package via.smvvm.dimensions;

/** Which edge of the map a view covers. */
public enum DimensionType {
    TOP, BOTTOM
}
