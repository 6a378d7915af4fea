package via.rider.activities.nextrides

import android.content.Context
import androidx.appcompat.widget.AppCompatTextView

import bubble.dan.R

import via.rider.frontend.entity.ride.recurring.LegPreview

/** One leg of a ride's preview: its icon, with the mode and text when shown in full. */
class LegPreviewView(context: Context) : AppCompatTextView(context) {

    fun bind(legPreview: LegPreview, isBetweenTrips: Boolean, displayType: LegPreviewLayouts.DisplayType) {
        setCompoundDrawablesRelativeWithIntrinsicBounds(if (isBetweenTrips) R.drawable.ic_leg_between_trips else R.drawable.ic_leg, 0, 0, 0)
        text = if (displayType == LegPreviewLayouts.DisplayType.FULL) describe(legPreview) else ""
    }

    private fun describe(legPreview: LegPreview) = listOfNotNull(legPreview.type, legPreview.text).joinToString(" ")

    /** "walk 5 min. " */
    fun buildAccessibilityLabel(legPreview: LegPreview): String = describe(legPreview) + ". "
}
