/*
 * Builds StateListDrawables that swap drawables on the enabled state, using theme icons from
 * AppThemeManager or drawables passed in. A StateListDrawable uses the first entry whose state set
 * matches, so the order of addState calls decides which drawable wins.
 */
package via.rider.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import via.rider.managers.AppThemeManager;

public class StateDrawables {

    /**
     * Null context gives null rather than a drawable.
     */
    public static StateListDrawable createEnabledStateDrawable(Context context) {

    	if(context != null){

	        VectorDrawableCompat enableDrawable = VectorDrawableCompat.create(context.getResources(), AppThemeManager.Icons.getPrimaryEnabledIcon(), context.getTheme());
	        VectorDrawableCompat disabledDrawable = VectorDrawableCompat.create(context.getResources(), AppThemeManager.Icons.getDisabledIcon(), context.getTheme());

	        StateListDrawable drawable = new StateListDrawable();
	        drawable.addState(new int[] {android.R.attr.state_enabled}, enableDrawable);
	        // A negative attribute matches when the state is absent, i.e. the view is disabled.
	        drawable.addState(new int[] {-android.R.attr.state_enabled}, disabledDrawable);
	        return drawable;

    	} else {
    		return null;
    	}
    }

    public static StateListDrawable createStateDrawable(Drawable enableDrawable, Drawable disableDrawable) {

    	StateListDrawable drawable = new StateListDrawable();
    	drawable.addState(new int[] {android.R.attr.state_enabled}, enableDrawable);
    	drawable.addState(new int[] {-android.R.attr.state_enabled}, disableDrawable);
    	// An empty state set matches any state and is added last, so it only applies when no
    	// earlier entry matched.
    	drawable.addState(new int[0], enableDrawable);
    	return drawable;
    }

    /**
     * Same as the primary version but with the secondary enabled icon; null context gives null.
     */
    public static StateListDrawable createSecondaryStateDrawable(Context context){

    	if(context != null){

	        VectorDrawableCompat enableDrawable = VectorDrawableCompat.create(context.getResources(), AppThemeManager.Icons.getSecondaryEnabledIcon(), context.getTheme());
	        VectorDrawableCompat disabledDrawable = VectorDrawableCompat.create(context.getResources(), AppThemeManager.Icons.getDisabledIcon(), context.getTheme());

	        StateListDrawable drawable = new StateListDrawable();
	        drawable.addState(new int[] {android.R.attr.state_enabled}, enableDrawable);
	        drawable.addState(new int[] {-android.R.attr.state_enabled}, disabledDrawable);
	        return drawable;

    	} else {
    		return null;
    	}
    }
}
