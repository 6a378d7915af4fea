package via.rider.frontend.entity.person;

import java.io.Serializable;
import java.util.List;

/** The rider's profiles and the one rides are booked under now. */
public class Personas implements Serializable {
    private List<PersonaInfo> personas;
    private Long currentPersonaId;
    private boolean removalAllowed;

    public List<PersonaInfo> getPersonas() {
        return personas;
    }

    public Long getCurrentPersonaId() {
        return currentPersonaId;
    }

    /** Whether the rider may remove business profiles. */
    public boolean isRemovalAllowed() {
        return removalAllowed;
    }
}
