package via.rider.frontend.entity.ride.recurring;

import java.io.Serializable;

/** A ride status as shown to the rider: its type, its text and its colour ("#RRGGBB"). */
public class DisplayStatusInfo implements Serializable {
    private String type;
    private String text;
    private String color;

    public DisplayStatusInfo() {
    }

    public DisplayStatusInfo(String type, String text, String color) {
        this.type = type;
        this.text = text;
        this.color = color;
    }

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getColor() {
        return color;
    }
}
