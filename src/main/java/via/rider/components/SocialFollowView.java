/*
 * An image button set up from one SocialFollow, which supplies its id, icon, screen-reader text
 * and click action.
 */
package via.rider.components;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

import via.rider.activities.BaseActivity2;
import via.rider.util.social.SocialFollow;

/** A follow-us button: the platform's icon, which opens the operator's page there. */
public class SocialFollowView extends AppCompatImageView {
    public SocialFollowView(Context context) {
        super(context);
    }

    /**
     * Call bind before the view is shown; until then it has no icon, id or click action.
     */
    public void bind(BaseActivity2 activity, SocialFollow socialFollow) {
        setId(socialFollow.getViewId());
        setImageResource(socialFollow.getIconRes());
        setContentDescription(socialFollow.getTalkbackText());
        // The click runs the follow with the activity given here. The lambda keeps references to
        // both that activity and the SocialFollow.
        setOnClickListener(v -> socialFollow.follow(activity));
    }
}
