package via.rider;

/** Constants shared by the app's screens. */
public class RiderConsts {
    /** The alpha of a control that can be used, and of one that is disabled. */
    public static final float ENABLED_ALPHA = 1f;
    public static final float DISABLED_ALPHA = 0.4f;
    /** Search-history entries closer than this (meters) to a saved favorite are dropped. */
    public static final int FAVORITE_SUGGESTION_RADIUS = 100;
    /** The alpha of a shown view, and of one faded out. */
    public static final Float ALPHA_VISIBLE = 1f;
    public static final Float ALPHA_INVISIBLE = 0f;
}
