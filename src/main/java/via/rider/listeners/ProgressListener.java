package via.rider.listeners;

/** Brackets work that runs while the screen shows its progress view. */
public interface ProgressListener {
    void onStart();

    void onFinish();
}
