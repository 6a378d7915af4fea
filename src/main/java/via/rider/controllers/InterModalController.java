package via.rider.controllers;

import via.rider.components.map.InterModalTopView;
import via.rider.frontend.entity.intermodal.InterModalData;

/** The banner of the connection the ride is part of. */
public class InterModalController {
    private final InterModalTopView view;

    public InterModalController(InterModalTopView view) {
        this.view = view;
    }

    public void setInterModalData(InterModalData data) {
        view.setInterModalData(data);
    }
}
