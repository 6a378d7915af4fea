package via.rider.components;

import android.app.Activity;

import androidx.appcompat.app.ActionBarDrawerToggle;

/** The side menu's toggle for the map's drawer. */
public class ViaDrawerToggle extends ActionBarDrawerToggle {
    public ViaDrawerToggle(Activity activity, ViaDrawerLayout drawerLayout, int openDescription, int closeDescription) {
        super(activity, drawerLayout, openDescription, closeDescription);
    }
}
