package via.rider.fragments;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.DrawableImageViewTarget;

/** Shows a downloaded menu icon, tinted with the menu's icon colour when the icon allows it. */
public class IconTintTarget extends DrawableImageViewTarget {
    private final int color;
    private final boolean tintable;

    public IconTintTarget(ImageView view, int color, boolean tintable) {
        super(view);
        this.color = color;
        this.tintable = tintable;
    }

    @Override
    protected void setResource(Drawable resource) {
        if (resource != null && tintable) {
            resource = resource.mutate();
            resource.setTint(color);
        }
        super.setResource(resource);
    }
}
