/*
 * A dynamic menu row that keeps all of MenuItemView's binding and icon loading but inflates the
 * inbox option layout.
 */
package via.rider.components.dynamicmenu;

import android.content.Context;

import bubble.dan.R;

public class MenuInboxOptionView extends MenuItemView {
    public MenuInboxOptionView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.menu_inbox_option;
    }
}
