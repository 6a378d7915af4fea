package via.rider.activities;

/**
 * The base of the rider's secondary screens (history, settings, support...).
 */
public abstract class BaseRiderActivity extends BaseActivity {
}
