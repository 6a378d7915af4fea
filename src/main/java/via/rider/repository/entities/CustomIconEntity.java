package via.rider.repository.entities;

/** A seasonal icon (CustomIcon name) and its downloaded file in the app's private files. */
public class CustomIconEntity {
    private String name;
    private String fileName;

    public CustomIconEntity() {
    }

    public CustomIconEntity(String name, String fileName) {
        this.name = name;
        this.fileName = fileName;
    }

    public String getName() {
        return name;
    }
}
