/*
 * Builds the side menu's rows once the view exists. It uses the menu items from the rider
 * configuration, or, when none are configured, one item for each standard drawer entry. Each row
 * is bound, gets no badge and loads its icon. A click reaches the host activity, which must
 * implement MapActivityListener. The rider's name is filled in separately through showProfile,
 * which does nothing until the view exists.
 */
package via.rider.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import bubble.dan.R;
import via.rider.components.dynamicmenu.MenuInboxOptionView;
import via.rider.components.dynamicmenu.MenuItemView;
import via.rider.contracts.MapActivityListener;
import via.rider.frontend.entity.rider.dynamicmenu.MenuItem;
import via.rider.frontend.entity.rider.RiderProfile;
import via.rider.frontend.entity.rider.dynamicmenu.MenuMetadata;
import via.rider.model.NavigationDrawerItem;
import via.rider.repository.RiderConfigurationRepository;

/**
 * The map's side menu: the rows the service configures (or the standard ones), each opening its
 * screen through the map screen.
 */
public class SideMenuFragment extends Fragment {
    /**
     * Order here is the order of the fallback rows; labels come from each item's string resource.
     */
    static final NavigationDrawerItem[] DEFAULT_ITEMS = {NavigationDrawerItem.EDIT_PROFILE, NavigationDrawerItem.BILLING,
            NavigationDrawerItem.RIDE_HISTORY, NavigationDrawerItem.SCHEDULED_RIDES, NavigationDrawerItem.FAVORITES,
            NavigationDrawerItem.INBOX, NavigationDrawerItem.TICKETS, NavigationDrawerItem.HELP_CENTER, NavigationDrawerItem.SHARE};

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.side_menu_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Rows are appended to this layout in list order, after whatever the layout already holds.
        LinearLayout rows = view.findViewById(R.id.llMenuItems);
        RiderConfigurationRepository configuration = RiderConfigurationRepository.getInstance(requireContext());
        for (MenuItem item : menuItems(configuration)) {
            // Types that map to no drawer item are skipped, so an unrecognised configured row is
            // simply not shown.
            NavigationDrawerItem drawerItem = NavigationDrawerItem.fromType(item.getType());
            if (drawerItem == null) continue;
            // The inbox row uses its own view class; every other type uses the plain row.
            MenuItemView row = drawerItem == NavigationDrawerItem.INBOX ? new MenuInboxOptionView(requireContext()) : new MenuItemView(requireContext());
            row.bind(item, drawerItem, requireContext(), configuration);
            row.setBadgeVisibility(View.GONE);
            row.loadIcon(false);
            // The cast happens on each click, so a host activity that does not implement
            // MapActivityListener fails with a ClassCastException.
            row.setOnClickListener(v -> ((MapActivityListener) requireActivity()).onNavigationItemSelected(drawerItem, item));
            rows.addView(row);
        }
        // The skeleton placeholder is hidden only after every row has been added.
        view.findViewById(R.id.menuSkeleton).setVisibility(View.GONE);
    }

    /** The rider's name above the rows. */
    public void showProfile(RiderProfile profile) {
        // Returns early when the view has not been created or the profile has no name. A null
        // profile itself is not checked.
        if (getView() == null || profile.getName() == null) return;
        TextView name = getView().findViewById(R.id.tvMenuRiderName);
        name.setText(getString(R.string.menu_rider_name, profile.getName().getFirstName(), profile.getName().getLastName()));
    }

    private List<MenuItem> menuItems(RiderConfigurationRepository configuration) {
        MenuMetadata metadata = configuration.getMenuMetadata();
        // A configured list is used as it is, so an empty list gives an empty menu instead of the
        // defaults.
        if (metadata != null && metadata.getItems() != null) return metadata.getItems();
        List<MenuItem> items = new ArrayList<>();
        // getString needs the fragment to be attached, which holds here because this runs from
        // onViewCreated.
        for (NavigationDrawerItem item : DEFAULT_ITEMS) items.add(new MenuItem(item.getType(), getString(item.getLabelRes())));
        return items;
    }
}
