package via.rider.activities;

/**
 * The base of the screens of a signed-in rider.
 */
public abstract class BaseActivity extends BaseActivity2 {
}
