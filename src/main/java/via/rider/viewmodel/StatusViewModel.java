package via.rider.viewmodel;

/** The ride status strip; the map screen binds it, and its views read nothing from it yet. */
public class StatusViewModel extends RiderViewModel {
}
