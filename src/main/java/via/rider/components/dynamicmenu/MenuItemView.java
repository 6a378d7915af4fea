/*
 * Renders one row of the server-driven menu. bind copies the label, placeholder icon, view id, tag
 * and menu version from the data objects, and loadIcon then fetches the remote icon through Glide
 * into a tinting target. The iconLoaded flag links the two, so refreshIcon only retries rows whose
 * last attempt failed or never ran.
 */
package via.rider.components.dynamicmenu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;

import bubble.dan.R;
import via.rider.ViaRiderApplication;
import via.rider.fragments.ConnectivityChecker;
import via.rider.fragments.IconTintTarget;
import via.rider.frontend.entity.rider.dynamicmenu.MenuItem;
import via.rider.frontend.entity.rider.dynamicmenu.MenuMetadata;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.model.NavigationDrawerItem;
import via.rider.repository.RiderConfigurationRepository;

public class MenuItemView extends RelativeLayout {

    private static final ViaLogger logger = ViaLogger.getLogger(MenuItemView.class);

    protected ImageView iconView;
    protected TextView titleView;
    protected MenuItem menuItem;
    protected NavigationDrawerItem navigationDrawerItem;
    /**
     * Set to true after a placeholder is shown for lack of a URL or network, or when Glide
     * delivers the icon; a Glide failure sets it back to false so that refreshIcon retries.
     */
    protected boolean iconLoaded;

    private TextView badgeView;
    /**
     * Used as the icon cache signature; stays null if no menu metadata was available at bind time.
     */
    private String menuVersion;
    /**
     * Stays 0 unless bind or setIconDrawableId supplies an id.
     */
    private int placeholderIconId;

    public MenuItemView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Runs from the constructor, so an override of getLayoutId is called before the subclass's own
     * fields are set and must return a constant, as the subclasses here do.
     */
    protected void initViews() {
        RelativeLayout.inflate(getContext(), getLayoutId(), this);

        iconView = findViewById(R.id.ivIcon);
        titleView = findViewById(R.id.tvTitle);
        badgeView = findViewById(R.id.tvBadge);

        setClickable(true);
    }

    protected int getLayoutId() {
        return R.layout.view_menu_item;
    }

    /**
     * Must run before loadIcon or refreshIcon, which read menuItem without a null check. An id of
     * -1 from the drawer item means none, so the placeholder and view id stay unchanged.
     */
    public void bind(MenuItem menuItem, NavigationDrawerItem navigationDrawerItem, Context context, RiderConfigurationRepository riderConfigurationRepository) {
        this.menuItem = menuItem;
        titleView.setText(menuItem.getLabel());
        this.navigationDrawerItem = navigationDrawerItem;

        int iconDrawableId = navigationDrawerItem.getIconDrawableId();
        if (iconDrawableId != -1) {
            setIconDrawableId(iconDrawableId);
        }

        int viewId = navigationDrawerItem.getViewId();
        if (viewId != -1) {
            setId(viewId);
        }

        setTag(navigationDrawerItem.getType());

        MenuMetadata menuMetadata = riderConfigurationRepository.getMenuMetadata();
        if (menuMetadata != null) {
            menuVersion = String.valueOf(menuMetadata.getVersion());
        }

        AccessibilityUtils.changeTalkBackViewClassNameToButton(this);
    }

    public void refreshIcon() {
        if (!iconLoaded) {
            loadIcon(true);
        }
    }

    public void loadIcon(boolean preload) {
        String iconUrl = menuItem.getIconUrlToDownload();

        // With no URL or no usable connection, the placeholder stands in and counts as loaded, so
        // refreshIcon will not try this row again.
        if (TextUtils.isEmpty(iconUrl) || !ConnectivityChecker.getInstance().isConnected() || !ConnectivityChecker.getInstance().hasNetworkAccess()) {
            showPlaceholderIcon();
            iconLoaded = true;
        } else {
            RequestBuilder<Drawable> request = loadIconFromUrl(iconUrl);

            // The same URL is also requested as a thumbnail, with the same signature and listener,
            // so either request's callback can update iconLoaded.
            if (preload) {
                request.thumbnail(loadIconFromUrl(iconUrl));
            }

            IconTintTarget iconTintTarget = new IconTintTarget(getIconImageView(), ContextCompat.getColor(ViaRiderApplication.getInstance(), R.color.colorNavigationDrawerIcons), menuItem.isTintable());
            request.into(iconTintTarget);
        }
    }

    /**
     * Glide is tied to the application context, so the request follows the application lifecycle
     * rather than this view's. A null menuVersion becomes the text "null", so rows bound without
     * metadata share one cache key; a new menu version gives a new key and a fresh download.
     */
    private RequestBuilder<Drawable> loadIconFromUrl(String iconUrl) {
        // The menu version is used as cache signature for the downloaded icon
        RequestBuilder<Drawable> request = Glide.with(ViaRiderApplication.getInstance()).load(iconUrl).signature(new ObjectKey(String.valueOf(menuVersion))).diskCacheStrategy(DiskCacheStrategy.ALL);
        request.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                logger.error("Glide Failed to load icon for iconUrl", e);
                showPlaceholderIcon();
                iconLoaded = false;
                // Returning false lets Glide go on to notify the target as usual; the placeholder
                // has already been set here.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable icon, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                logger.debug("Glide onResourceReady for " + iconUrl);
                iconLoaded = true;
                // Returning false lets Glide hand the drawable on to the tint target.
                return false;
            }
        });
        return request;
    }

    public void showPlaceholderIcon() {
        // If no id was ever set, this passes 0.
        iconView.setImageResource(placeholderIconId);
    }

    public ImageView getIconImageView() {
        return iconView;
    }

    public MenuItem getMenuItem() {
        return menuItem;
    }

    public NavigationDrawerItem getNavigationDrawerItem() {
        return navigationDrawerItem;
    }

    public void setBadgeText(Spannable text) {
        badgeView.setText(text);
    }

    public void setBadgeVisibility(int visibility) {
        badgeView.setVisibility(visibility);
    }

    public void setIconDrawableId(@DrawableRes int placeholderIconId) {
        // Only records the id; the icon view changes the next time showPlaceholderIcon runs.
        this.placeholderIconId = placeholderIconId;
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    public void setTitleTextColor(@ColorInt int color) {
        titleView.setTextColor(color);
    }

}
