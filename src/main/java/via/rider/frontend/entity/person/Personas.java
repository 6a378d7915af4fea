package via.rider.frontend.entity.person;

import java.io.Serializable;
import java.util.List;

/** The rider's profiles and the one rides are booked under now. */
public class Personas implements Serializable {
    private List<PersonaInfo> personas;
    private Long currentPersonaId;
    private boolean removalAllowed;
    /** Business profiles the rider may create, each with its email and type and no id yet (e.g. one an organisation set up). */
    private List<PersonaInfo> newPersonas;

    public List<PersonaInfo> getPersonas() {
        return personas;
    }

    public List<PersonaInfo> getNewPersonas() {
        return newPersonas;
    }

    public Long getCurrentPersonaId() {
        return currentPersonaId;
    }

    /** Whether the rider may remove business profiles. */
    public boolean isRemovalAllowed() {
        return removalAllowed;
    }
}
