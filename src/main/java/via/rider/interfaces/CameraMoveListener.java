package via.rider.interfaces;

/** The map camera's moves; reasons are GoogleMap.OnCameraMoveStartedListener's. */
public interface CameraMoveListener {
    void onCameraMoveStarted(int reason);

    void onCameraMoveFinished();

    void onCameraMoveCanceled();
}
