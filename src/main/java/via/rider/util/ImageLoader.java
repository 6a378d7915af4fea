/*
 * Loads remote images into ImageViews through Glide, tied to the application context rather than a
 * screen's lifecycle, with full disk caching. loadImage plays a slide animation and reports
 * success or failure to an optional listener. loadImageWithPlaceholder shows a drawable resource
 * when the URL is empty or the load fails.
 */
package via.rider.util;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import bubble.dan.R;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

import via.rider.ViaRiderApplication;
import via.rider.infra.logging.ViaLogger;

public class ImageLoader {
    private static final ViaLogger logger = ViaLogger.getLogger(ImageLoader.class);

    public interface ImageLoadListener {
        void onSuccess(Drawable drawable);
        void onError();
    }

    /**
     * The listener is optional; a null listener just loads the image.
     */
    public static void loadImage(final String url, ImageView imageView, ImageLoadListener listener) {

        RequestBuilder<Drawable> ft = Glide.with(ViaRiderApplication.getInstance())
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        // The animation resource runs as the loaded image appears.
        ft.transition(GenericTransitionOptions.with(R.anim.viapass_logo_slide_anim));

        ft.into(new DrawableImageViewTarget(imageView) {
            @Override
            public void onLoadFailed(Drawable placeholder) {
                if(listener != null) {
                    listener.onError();
                }
            }

            @Override
            public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                // super is what actually sets the drawable on the ImageView, so the listener sees
                // an image that is already displayed.
                super.onResourceReady(drawable, transition);
                if (listener != null) {
                    listener.onSuccess(drawable);
                }
            }
        });
    }

    public static void loadImageWithPlaceholder(String url, @DrawableRes final int placeholder, ImageView imageView) {
        // load the image only if url is valid
        if (! TextUtils.isEmpty(url)) {
            // centerInside scales the image down to fit the view without cropping.
            RequestBuilder ft = Glide.with(ViaRiderApplication.getInstance())
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerInside();
            ft.listener(new RequestListener<Drawable>(){
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    logger.debug("image: " + url + " loaded");
                    // Returning false lets Glide go on and put the image into the view.
                    return false;
                }

                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    logger.error("Loading image: " + url + " failed" );
                    imageView.setImageResource(placeholder);
                    // Returning true marks the failure as handled, so Glide does nothing more with
                    // the target and the placeholder set just above stays.
                    return true;
                }
            });
            ft.into(imageView);
        } else {
            // No request is made for a null or empty URL; the placeholder is shown at once.
            imageView.setImageResource(placeholder);
        }
    }

}
