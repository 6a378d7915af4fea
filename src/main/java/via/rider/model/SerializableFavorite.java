/*
 * Extends the serializable place with a favorite type and an id. The constructor stores the
 * address text as the parent's desc, and the id stays 0 until setId is called.
 */
package via.rider.model;

/** A favorite place. Types: 0 = other (named by the rider), 1 = work, 2 = home. */
public class SerializableFavorite extends SerializableAddress {
    private int type;
    private int id;

    public SerializableFavorite() {
    }

    /**
     * The address becomes desc in the parent, and the id is left at 0.
     */
    public SerializableFavorite(double latitude, double longitude, String address, int type, String name) {
        super(latitude, longitude, address, name);
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
