package via.rider.repository.entities;

/** A seasonal colour (CustomColor name) and its value. */
public class CustomColorEntity {
    private String name;
    private String value;

    public CustomColorEntity() {
    }

    public CustomColorEntity(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }
}
