package via.rider.activities.nextrides

import android.content.Context
import android.view.View

import via.rider.frontend.entity.ride.recurring.LegPreview

/** Fits a ride's legs into a width: all in full when they fit, else as icons, else as many icons as fit. */
object LegPreviewLayouts {
    enum class DisplayType { FULL, ICON }

    class LegItem(val legPreview: LegPreview, val isVisible: Boolean, val isBetweenTrips: Boolean, val displayType: DisplayType)

    private fun width(context: Context, leg: LegPreview, type: DisplayType): Int {
        val view = LegPreviewView(context)
        view.bind(leg, leg.isBetweenTrips, type)
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        return view.measuredWidth
    }

    @JvmStatic
    fun createLegItems(legs: List<LegPreview>, maxWidth: Int, context: Context): List<LegItem> {
        val type = if (legs.sumOf { width(context, it, DisplayType.FULL) } <= maxWidth) DisplayType.FULL else DisplayType.ICON
        var used = 0
        return legs.map { leg ->
            used += width(context, leg, type)
            LegItem(leg, used <= maxWidth, leg.isBetweenTrips, type)
        }
    }
}
