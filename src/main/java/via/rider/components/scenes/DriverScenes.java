/*
 * Builds the van-info layouts as two androidx Scenes sharing one FrameLayout root, so a transition
 * can switch between the vertical and horizontal arrangement. Each scene inflates its own layout
 * once. The getters look views up in that scene's own copy, so code must fill the views of the
 * scene it shows.
 */
package via.rider.components.scenes;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.transition.Scene;

import bubble.dan.R;

/** The two layouts of the accepted ride's van info (van above the numbers, or beside them), as scenes of one frame. */
public class DriverScenes {
    private abstract static class DriverScene {
        private final ViewGroup layout;
        private final Scene scene;

        DriverScene(FrameLayout sceneRoot, int layoutId) {
            // Inflated without attaching, so the frame keeps its current children until this scene
            // is entered.
            layout = (ViewGroup) LayoutInflater.from(sceneRoot.getContext()).inflate(layoutId, sceneRoot, false);
            scene = new Scene(sceneRoot, layout);
        }

        public Scene getScene() {
            return scene;
        }

        public ImageView getVanIconView() {
            // Both layouts use the same ids, and the lookup is repeated on each call.
            return layout.findViewById(R.id.ivVanIcon);
        }

        public TextView getViaNumberView() {
            return layout.findViewById(R.id.tvViaNumber);
        }

        public TextView getVanIdentifierView() {
            return layout.findViewById(R.id.tvVanIdentifier);
        }

        public TextView getViaCleView() {
            return layout.findViewById(R.id.tvViaCle);
        }
    }

    public static class VerticalScene extends DriverScene {
        public VerticalScene(FrameLayout sceneRoot) {
            super(sceneRoot, R.layout.driver_scene_vertical);
        }
    }

    public static class HorizontalScene extends DriverScene {
        public HorizontalScene(FrameLayout sceneRoot) {
            super(sceneRoot, R.layout.driver_scene_horizontal);
        }
    }
}
