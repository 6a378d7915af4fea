package via.smvvm.dimensions;

/** How much of one edge of the map a view covers (size), and how far it is moved (offset). */
public class DimensionModel {
    private final Class<?> source;
    private final DimensionType type;
    private int size;
    private int offset;

    public DimensionModel(Class<?> source, DimensionType type, int size, int offset) {
        this.source = source;
        this.type = type;
        this.size = size;
        this.offset = offset;
    }

    public DimensionType getType() {
        return type;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public String toString() {
        return source.getSimpleName() + " " + type + " " + size + "+" + offset;
    }
}
