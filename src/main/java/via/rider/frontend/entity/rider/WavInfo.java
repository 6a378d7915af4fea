package via.rider.frontend.entity.rider;

import java.io.Serializable;

/** Whether the rider needs a wheelchair-accessible vehicle, and the setting's title. */
public class WavInfo implements Serializable {
    private String wavTitle;
    private boolean wav;

    public String getWavTitle() {
        return wavTitle;
    }

    public boolean isWav() {
        return wav;
    }
}
