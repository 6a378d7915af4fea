/*
 * A drawer layout that reports whether a drawer is open on either edge, and toggles the start
 * drawer.
 */
package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

/** The map screen's drawer layout: its side menu opens from the start edge. */
public class ViaDrawerLayout extends DrawerLayout {
    public ViaDrawerLayout(Context context) {
        super(context);
    }

    public ViaDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isAnyDrawerOpen() {
        // Checks both edges, so it also covers a drawer placed at the end edge.
        return isDrawerOpen(GravityCompat.START) || isDrawerOpen(GravityCompat.END);
    }

    public void toggleDrawer(boolean animate) {
        // Looks only at the start drawer. If only an end drawer is open, the start drawer is
        // opened beside it.
        if (isDrawerOpen(GravityCompat.START)) {
            closeDrawer(GravityCompat.START, animate);
        } else {
            openDrawer(GravityCompat.START, animate);
        }
    }
}
