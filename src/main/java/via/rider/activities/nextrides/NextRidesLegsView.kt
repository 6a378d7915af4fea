/*
 * Draws a row of leg previews for a prescheduled ride, inflating its layout into itself at
 * construction. populateLegs rebuilds the row from scratch. LegPreviewLayouts turns the previews
 * and maxWidth into leg items, and each visible item becomes a LegPreviewView. Their accessibility
 * labels are joined into one content description for the whole row.
 */
package via.rider.activities.nextrides

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import bubble.dan.R

import via.rider.frontend.entity.ride.recurring.LegPreview

class NextRidesLegsView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    init {
        LayoutInflater.from(context).inflate(R.layout.prescheduled_ride_item_legs, this, true)
    }

    private val betweenTripLegsAccessibilityLabel: String
        get() = resources.getString(R.string.talkback_between_trip_legs_preview)

    fun populateLegs(legsPreviews: List<LegPreview>, maxWidth: Int) {
        // Repeated calls replace the leg views rather than append to them; this also removes the
        // views inflated in init.
        removeAllViews()
        val contentDescriptionBuilder = StringBuilder()
        // Indices count only visible items because filter runs first, so if item 0 is hidden, item
        // 1 becomes index 0 and shows no between-trips marker.
        LegPreviewLayouts.createLegItems(legsPreviews, maxWidth, context).filter { it.isVisible }
            .forEachIndexed { i, legItem ->
                val v = LegPreviewView(context)

                val legPreview = legItem.legPreview
                // The first shown leg never gets a between-trips marker
                val isBetweenTripsLegPreview = if (i == 0) false else legItem.isBetweenTrips
                v.bind(legPreview, isBetweenTripsLegPreview, legItem.displayType)

                if (isBetweenTripsLegPreview) {
                    contentDescriptionBuilder.append(betweenTripLegsAccessibilityLabel)
                }
                contentDescriptionBuilder.append(v.buildAccessibilityLabel(legPreview))
                addView(v)
            }

        // With no visible items, the description is the empty string.
        contentDescription = contentDescriptionBuilder.toString()
    }
}
