/*
 * Shows scheduled rides of recurring series as a sorted RecyclerView list, with an optional filter
 * for one day. Ride lists are wrapped in RideItem objects, sorted by first opening time slot, and
 * flagged so that the first ride of each calendar day shows a date header. The SortedList reports
 * changes through a BatchedCallback, so each mutation path ends by flushing pending events with
 * dispatchLastEvent and then telling the RideListener about all and visible rides. Rides that fail
 * the date filter are held in hiddenItems and moved back into the SortedList when the filter
 * changes. Binding looks up each ride's series in seriesById and hides the row when no series is
 * known.
 */
package via.rider.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import bubble.dan.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import via.rider.account.cache.AccountCacheHolder;
import via.rider.activities.nextrides.MyNextJourneysViewModel;
import via.rider.components.CustomTextView;
import via.rider.frontend.entity.ride.recurring.DisplayTime;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeries;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRide;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRideDetails;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.util.DateTextUtils;
import via.rider.util.DateFormatUtils;

/**
 * Adapter whose visible rows are exactly the contents of the SortedList items; rides filtered out
 * by date are kept aside in hiddenItems rather than dropped, so the listener can still be given
 * the full set.
 */
public class PrescheduledRecurringRidesAdapter extends RecyclerView.Adapter<PrescheduledRecurringRidesAdapter.RideViewHolder> {

    private static final ViaLogger logger = ViaLogger.getLogger(PrescheduledRecurringRidesAdapter.class);
    /**
     * Day used by the date filter; it stays set while showAllDates is true so that switching
     * show-all off can reapply it.
     */
    private Date selectedDate;
    /**
     * When true, updates add every ride to the visible list and the selected date is not applied.
     */
    private boolean showAllDates = false;
    /**
     * Extra bottom padding in pixels, applied only to the row at the last position when it is
     * bound.
     */
    private int bottomPadding = 0;
    private final boolean disableEditing;
    private RideListener listener;
    private int screenWidth;
    /**
     * Series keyed by id; onBindViewHolder needs a ride's series here to draw the row, and full
     * updates rebuild it while partial updates replace entries by id.
     */
    private Map<Long, PrescheduledRecurringSeries> seriesById = new HashMap<>();
    /**
     * Rides removed from the visible list by the date filter; filterByDate puts them back before
     * filtering again, and notifyListener reports them ahead of the visible rides.
     */
    private List<RideItem> hiddenItems = new ArrayList<>();
    /**
     * Supplies status colors and is passed on to every view holder.
     */
    private final MyNextJourneysViewModel colorProvider;

    /**
     * Callbacks to the hosting screen; onRidesChanged is sent after every flushed update with
     * hidden plus visible rides first and visible rides second.
     */
    public interface RideListener {
        void onEditRide(PrescheduledRecurringSeries recurringSeries, PrescheduledRecurringSeriesRide ride);
        void onCancelRide(PrescheduledRecurringSeries recurringSeries, PrescheduledRecurringSeriesRide ride);
        void onRidesChanged(List<PrescheduledRecurringSeriesRide> allRides, List<PrescheduledRecurringSeriesRide> filteredRides);
    }

    /**
     * Batches SortedList notifications into coalesced RecyclerView range events; they only reach
     * the RecyclerView when dispatchLastEvent or endBatchedUpdates runs.
     */
    private SortedList.BatchedCallback batchedCallback = new SortedList.BatchedCallback<>(new SortedList.Callback<RideItem>() {
        @Override
        public int compare(RideItem o1, RideItem o2) {
            logger.debug("PrescheduledRides: compare(" + o1 + ", " + o2 + ")");
            // Rides are ordered by first opening time slot, which is in seconds. Rides with a null
            // value come before all others.
            Long openingTimeSlotsTs1 = o1.getRide().getPrescheduledRecurringSeriesRideDetails().getFirstOpeningTimeSlotsTs();
            Long openingTimeSlotsTs2 = o2.getRide().getPrescheduledRecurringSeriesRideDetails().getFirstOpeningTimeSlotsTs();
            // Example: a ride with no time slot against one at 1700000000 returns -1, so it sorts
            // first; two null rides compare as equal.
            if (openingTimeSlotsTs1 == null || openingTimeSlotsTs2 == null) {
                return openingTimeSlotsTs1 == null ? (openingTimeSlotsTs2 == null ? 0 : -1) : 1;
            }
            return openingTimeSlotsTs1.compareTo(openingTimeSlotsTs2);
        }

        @Override
        public void onInserted(int position, int count) {
            logger.debug("PrescheduledRides: onInserted(" + position + ", " + count + ")");
            notifyItemRangeInserted(position, count);
        }

        @Override
        public void onRemoved(int position, int count) {
            logger.debug("PrescheduledRides: onRemoved(" + position + ", " + count + ")");
            notifyItemRangeRemoved(position, count);
        }

        @Override
        public void onMoved(int fromPosition, int toPosition) {
            logger.debug("PrescheduledRides: onInserted(" + fromPosition + ", " + toPosition + ")");
            notifyItemMoved(fromPosition, toPosition);
        }

        @Override
        public void onChanged(int position, int count) {
            logger.debug("PrescheduledRides: onChanged(" + position + ", " + count + ")");
            notifyItemRangeChanged(position, count);
        }

        @Override
        public boolean areContentsTheSame(RideItem oldItem, RideItem newItem) {
            logger.debug("PrescheduledRides: areContentsTheSame(" + oldItem + ", " + newItem + ")");
            return oldItem.getRide().getId().equals(newItem.getRide().getId()) &&
                   oldItem.getRide().getSeriesId().equals(newItem.getRide().getSeriesId());
        }

        @Override
        public boolean areItemsTheSame(RideItem item1, RideItem item2) {
            logger.debug("PrescheduledRides: areItemsTheSame(" + item1 + ", " + item2 + ")");
            return item1.getRide().getId().equals(item2.getRide().getId()) &&
                    item1.getRide().getSeriesId().equals(item2.getRide().getSeriesId());
        }
    });

    /**
     * Sorted, deduplicating store of the visible rows, ordered by the callback's compare.
     */
    private SortedList<RideItem> items = new SortedList<>(RideItem.class, batchedCallback);
    protected Context context;

    /**
     * Reads the screen width once for later row measurement, then loads the initial data through
     * setData, which also sends the first onRidesChanged.
     */
    public PrescheduledRecurringRidesAdapter(Activity context,
                                             List<PrescheduledRecurringSeries> recurringSeries,
                                             List<PrescheduledRecurringSeriesRide> rides,
                                             RideListener listener,
                                             MyNextJourneysViewModel colorProvider,
                                             boolean disableEditing) {
        this.disableEditing = disableEditing;
        // Full width of the default display in pixels, stored in screenWidth and used when
        // measuring each row's calendar and status views.
        Display display = context.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;

        this.listener = listener;
        this.context = context;
        this.colorProvider = colorProvider;
        setData(recurringSeries, buildItems(rides));
    }

    /**
     * Removes only the rides not appearing on the new ride list.
     */
    private void removeRidesNotIn(List<PrescheduledRecurringSeriesRide> rides) {
        // Collects first and removes afterwards, since removing from the SortedList while indexing
        // it would shift later positions; matching uses List.contains on the ride objects.
        List<RideItem> toRemove =new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (!rides.contains(items.get(i).getRide())){
                toRemove.add(items.get(i));
            }
        }

        if (!toRemove.isEmpty()) {
            for (RideItem rideItem : toRemove) {
                items.remove(rideItem);
            }
        }

        // Walks hiddenItems backwards so removing index i does not skip the element that slides
        // into its place.
        for (int i = hiddenItems.size() - 1; i >= 0; i--) {
            if (!rides.contains(hiddenItems.get(i).getRide())) {
                hiddenItems.remove(i);
            }
        }

        // Flushes the batched removals to the RecyclerView and notifies the listener.
        dispatchUpdates();
    }

    /**
     * Writes the display time's prefix, a space, and the formatted opening to closing slot range
     * into the given text view.
     */
    private void setTimeText(DisplayTime displayTime, Long openingTimeSlotsTs, CustomTextView textView) {
        String timeText = DateFormatUtils.formatTime(openingTimeSlotsTs, displayTime.getClosingTimeSlotsTs());
        textView.setText(String.format("%s %s", displayTime.getPrefix(), timeText));
    }

    /**
     * Replaces all state: clears hidden rides and the series map, refills items inside one batch,
     * and reapplies the date filter if a date is selected and show-all is off.
     */
    private void setData(@NonNull List<PrescheduledRecurringSeries> recurringSeriesList, @NonNull List<RideItem> rideItems) {
        items.beginBatchedUpdates();
        hiddenItems.clear();
        seriesById.clear();

        if (!recurringSeriesList.isEmpty()) {
            for (PrescheduledRecurringSeries series : recurringSeriesList) {
                seriesById.put(series.getId(), series);
            }
        }

        items.clear();
        items.addAll(rideItems);
        // Filtering runs inside the open batch, so rides of other days are moved to hiddenItems
        // before the batch is closed.
        if (selectedDate != null && !showAllDates) {
            filterByDate(selectedDate);
        }
        items.endBatchedUpdates();

        // endBatchedUpdates has already flushed the batch; this call mainly informs the listener.
        dispatchUpdates();
    }


    private boolean isEditable(@NonNull PrescheduledRecurringSeriesRideDetails details) {
        // Time slots are in seconds, so they are scaled to milliseconds; for example a ride 45
        // minutes away gives 2700000 ms, which passes the 1800000 ms check, while 20 minutes gives
        // 1200000 and fails; a null slot or disableEditing always yields false.
        Long timeSlotsTs = details.getFirstOpeningTimeSlotsTs();
        // editable only while at least 30 minutes remain before the ride
        return !disableEditing && timeSlotsTs != null && (timeSlotsTs * 1000) - System.currentTimeMillis() >= 1800000L;
    }

    /**
     * Fills the parts shared by both bind paths (date, accessibility labels, passengers, cost,
     * edit and cancel actions), measures the calendar and status views, and sets padding;
     * timestamp is in seconds.
     */
    private void bindRideDetails(RideViewHolder holder, int position, PrescheduledRecurringSeriesRide ride, PrescheduledRecurringSeries recurringSeries, PrescheduledRecurringSeriesRideDetails details, Long timestamp, String dateMonthText) {
        holder.rideDateView.setText(dateMonthText);
        String formattedDate = DateFormatUtils.formatDate(context, timestamp * 1000);
        holder.editView.setContentDescription(context.getString(R.string.talkback_edit_current_preschduled_card, formattedDate));
        holder.cancelView.setContentDescription(context.getString(R.string.talkback_cancel_current_preschduled_card, formattedDate));

        if (recurringSeries.getPrescheduledRecurringSeriesDetails().getPassengers() != null) {
            int passengers = recurringSeries.getPrescheduledRecurringSeriesDetails().getPassengers();
            holder.passengersView.setText(String.valueOf(passengers));
        }

        DateTextUtils.setCost(details.getRideCost(), holder.costView);

        holder.cancelView.setOnClickListener(v -> onCancelClicked(recurringSeries, ride, v));
        holder.editView.setVisibility(isEditable(details) ? View.VISIBLE : View.GONE);
        holder.editView.setOnClickListener(v -> onEditClicked(details, recurringSeries, ride, v));

        // Measures at the screen width minus four times the margin dimension; with a 1080 px
        // screen and a 16 px margin the width spec is exactly 1016 px, with unlimited height.
        int horizontalPadding = context.getResources().getDimensionPixelOffset(R.dimen.margin_left_ab_style) * 4;
        int widthMeasureSpc = View.MeasureSpec.makeMeasureSpec(screenWidth - horizontalPadding, View.MeasureSpec.EXACTLY);
        int heightMeasureSpc = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        holder.calendarView.measure(widthMeasureSpc, heightMeasureSpc);
        holder.statusIcon.measure(widthMeasureSpc, heightMeasureSpc);

        // With five rows only position 4 gets bottomPadding; every other row is reset to zero
        // because holders are reused.
        int paddingBottom = (position == getItemCount() - 1) ? bottomPadding : 0;
        holder.itemView.setPadding(0, 0, 0, paddingBottom);
        holder.itemView.setVisibility(View.VISIBLE);
    }

    /**
     * Wraps rides, sorts them with the same comparator as the SortedList, and marks date headers
     * over the whole sorted list, so header flags reflect all given rides, not just the ones shown
     * after filtering.
     */
    private List<RideItem> buildItems(@NonNull List<PrescheduledRecurringSeriesRide> rides) {
        List<RideItem> holder = new ArrayList<>();

        for (PrescheduledRecurringSeriesRide ride : rides) {
            holder.add(new RideItem(ride));
        }
        // Sorting first is needed so consecutive rides of the same day are adjacent when headers
        // are chosen.
        holder.sort(batchedCallback::compare);

        Date previousDate = null;
        List<RideItem> result = new ArrayList<>();
        for (int i = 0; i < holder.size(); i++) {
            RideItem item = holder.get(i);
            Long firstOpeningTimeSlotsTs = item.getRide().getPrescheduledRecurringSeriesRideDetails().getFirstOpeningTimeSlotsTs();

            // Rides without a time slot never get a header and do not move previousDate; for rides
            // at Mon 09:00, Mon 14:00 and Tue 08:00, headers go to the Mon 09:00 and Tue 08:00
            // rides when isSameDay reports a new day.
            if (firstOpeningTimeSlotsTs != null) {
                Date opening = new Date(firstOpeningTimeSlotsTs * 1000);
                if (!DateFormatUtils.isSameDay(previousDate, opening)) {
                    item.markDateHeader();
                }

                previousDate = opening;
            }

            result.add(item);
        }

        return result;
    }

    /**
     * Returns null for a position past the end, and onBindViewHolder then leaves the holder
     * unchanged.
     */
    private RideItem getItemAt(int position) {
        return position < items.size() ? items.get(position) : null;
    }

    /**
     * Finds a hidden ride by id and series id, the same identity the SortedList callback uses;
     * returns -1 when absent.
     */
    private int indexOfHidden(PrescheduledRecurringSeriesRide ride) {
        for (int i = 0; i < hiddenItems.size(); i++) {
            PrescheduledRecurringSeriesRide hidden = hiddenItems.get(i).getRide();
            if (hidden.getId().equals(ride.getId()) && hidden.getSeriesId().equals(ride.getSeriesId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * List row wrapper pairing a ride with its date header flag, which is set once by buildItems
     * and not cleared.
     */
    static class RideItem {
        private boolean showDateHeader;
        private final PrescheduledRecurringSeriesRide ride;

        RideItem(PrescheduledRecurringSeriesRide ride) {
            this.ride = ride;
        }

        public PrescheduledRecurringSeriesRide getRide() {
            return ride;
        }

        void markDateHeader() {
            showDateHeader = true;
        }

        boolean shouldShowDateHeader() {
            return showDateHeader;
        }

        @Override
        public String toString() {
            return "RideItem{" +
                    "showDateHeader=" + showDateHeader +
                    ", ride=" + ride +
                    '}';
        }
    }

    /**
     * Caches the row's child views at creation so binding does no view lookups.
     */
    public static class RideViewHolder extends RecyclerView.ViewHolder {

        private CustomTextView pickupTimeView;
        private CustomTextView pickupAddressView;
        private CustomTextView dropoffAddressView;
        private final CustomTextView dropoffTimeView;
        private final View dropoffSpaceView;
        private CustomTextView cancelView;
        private ImageView statusIcon;
        private View calendarView;
        private CustomTextView rideDateView;
        private TextView passengersView;
        private TextView costView;
        private View editView;
        private final MyNextJourneysViewModel colorProvider;

        RideViewHolder(View itemView, MyNextJourneysViewModel colorProvider) {
            super(itemView);
            this.pickupTimeView = (CustomTextView) itemView.findViewById(R.id.tvPickupTime);
            this.pickupAddressView = (CustomTextView) itemView.findViewById(R.id.tvPickupAddress);
            this.dropoffAddressView = (CustomTextView) itemView.findViewById(R.id.tvDropoffAddress);
            this.dropoffTimeView = (CustomTextView) itemView.findViewById(R.id.tvDropoffTime);
            this.dropoffSpaceView = itemView.findViewById(R.id.spaceDropOffTime);
            this.cancelView = (CustomTextView) itemView.findViewById(R.id.tvCancelRide);
            this.statusIcon = (ImageView) itemView.findViewById(R.id.ivRideStatus);
            this.calendarView = itemView.findViewById(R.id.llCalendar);
            this.rideDateView = (CustomTextView) itemView.findViewById(R.id.tvRideDate);
            this.passengersView = (TextView) itemView.findViewById(R.id.tvPassengersCount);
            this.costView = (TextView) itemView.findViewById(R.id.tvRideCost);
            this.editView = itemView.findViewById(R.id.rlEditScheduledRide);
            this.colorProvider = colorProvider;
        }

        /**
         * Tints the status icon with the color for the given ride details.
         *
         * @param rideDetails the ride details that determine the color.
         *                    When no color is available the icon is made invisible.
         */
        void bindColorIndicator(Context context, @Nullable PrescheduledRecurringSeriesRideDetails rideDetails) {
            // The view model decides the color from the ride details; a null result means no
            // indicator for this ride.
            Integer color = this.colorProvider.getStatusColor(rideDetails, context);
            if (color != null) {
                statusIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                statusIcon.setVisibility(View.VISIBLE);
            } else {
                statusIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Maps the ride's timeslot method to a label, returning an empty string for a null, empty or
     * unrecognized value; the caller appends the time directly after it.
     */
    private String getTimeslotLabel(String timeslotMethod) {
        String format = "";
        if (!TextUtils.isEmpty(timeslotMethod)) {
            if ("arrival".equals(timeslotMethod)) {
                format =  context.getString(R.string.scheduler_arrive_by);
            } else if ("departure".equals(timeslotMethod)) {
                format = context.getString(R.string.scheduler_depart_at);
            }
        }

        return format;
    }

    /**
     * Returns null for a null ride or a series id absent from seriesById, which makes
     * onBindViewHolder hide the row.
     */
    private PrescheduledRecurringSeries findSeries(PrescheduledRecurringSeriesRide ride) {
        PrescheduledRecurringSeries result = null;

        if (ride != null) {
            if (seriesById.containsKey(ride.getSeriesId())) {
                result = seriesById.get(ride.getSeriesId());
            }
        }

        return result;
    }

    /**
     * The clicked view is not used; the cancel request goes to the listener whenever one is set.
     */
    private void onCancelClicked(PrescheduledRecurringSeries series, PrescheduledRecurringSeriesRide ride, View view) {
        if (listener != null) {
            listener.onCancelRide(series, ride);
        }
    }

    /**
     * Editability is checked again at tap time because it depends on the current clock, and a row
     * bound earlier may have passed the 30 minute limit since.
     */
    private void onEditClicked(PrescheduledRecurringSeriesRideDetails details, PrescheduledRecurringSeries series, PrescheduledRecurringSeriesRide ride, View view) {
        if (listener != null && isEditable(details)) {
            listener.onEditRide(series, ride);
        }
    }

    /**
     * Every mutation path ends here so the RecyclerView gets the pending batched events before the
     * listener reads the new contents.
     */
    private void dispatchUpdates() {
        batchedCallback.dispatchLastEvent();
        notifyListener();
    }

    /**
     * Visible rides are copied in SortedList order; hidden rides keep their insertion order.
     */
    private void notifyListener() {
        if (listener != null) {
            List<PrescheduledRecurringSeriesRide> itemsRides = new ArrayList<PrescheduledRecurringSeriesRide>() {{
                for (int i = 0; i < items.size(); i++) {
                    add(items.get(i).getRide());
                }
            }};

            List<PrescheduledRecurringSeriesRide> hiddenRides = new ArrayList<>();
            for (RideItem item : hiddenItems) {
                hiddenRides.add(item.getRide());
            }

            // The first list holds hidden rides followed by visible ones, the second only the
            // visible ones, so the two are equal when no filter is active.
            listener.onRidesChanged(new ArrayList<PrescheduledRecurringSeriesRide>() {{
                addAll(hiddenRides);
                addAll(itemsRides);
            }}, itemsRides);
        }
    }

    /**
     * Drops every visible and hidden ride whose series id equals the given series id, then
     * flushes; the series itself stays in seriesById.
     */
    public void removeSeries(@NonNull PrescheduledRecurringSeries recurringSeries) {
        if (recurringSeries != null) {
            List<RideItem> toRemove = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getRide().getSeriesId().equals(recurringSeries.getId())) {
                    toRemove.add(items.get(i));
                }
            }

            if (!toRemove.isEmpty()){
                for (RideItem rideItem : toRemove) {
                    items.remove(rideItem);
                }
            }

            // Reverse iteration so index-based removal does not skip entries.
            for (int i = hiddenItems.size() - 1; i >= 0; i--) {
                if (hiddenItems.get(i).getRide().getSeriesId().equals(recurringSeries.getId())) {
                    hiddenItems.remove(i);
                }
            }
        }

        dispatchUpdates();
    }

    /**
     * A fresh RideItem is enough, since the SortedList finds its match by sort position and then
     * by ride id and series id; a ride held only in hiddenItems is not touched.
     */
    public void removeRide(@NonNull PrescheduledRecurringSeriesRide ride) {
        items.remove(new RideItem(ride));
        dispatchUpdates();
    }

    /**
     * Takes effect the next time the last row is bound.
     */
    public void setBottomPadding(int bottomPadding) {
        this.bottomPadding = bottomPadding;
    }
    /**
     * A full update replaces everything through setData; a partial update removes rides missing
     * from the new list, refreshes the given series, and merges the new rides while keeping the
     * date filter.
     */
    public void updateData(@NonNull List<PrescheduledRecurringSeries> recurringSeries, @NonNull List<PrescheduledRecurringSeriesRide> rides, boolean isFullUpdate) {
        List<RideItem> rideItems = buildItems(rides);

        if (isFullUpdate){
            setData(recurringSeries, rideItems);
        } else {
            // Runs first so visible and hidden rides absent from the new list are dropped before
            // the new ones are merged; it also flushes and notifies once on its own.
            removeRidesNotIn(rides);

            if (!recurringSeries.isEmpty()) {
                for (PrescheduledRecurringSeries series : recurringSeries) {
                    // Replaces any stored series with the same id so later binds use the new
                    // details.
                    seriesById.remove(series.getId());
                    seriesById.put(series.getId(), series);
                }
            }

            // With no active filter all rides go to the SortedList, which matches existing entries
            // by ride id and series id rather than duplicating them.
            if (selectedDate == null || showAllDates) {
                items.addAll(rideItems);
            } else {
                for (RideItem rideItem : rideItems) {

                    Long openingTimeSlotsTs = rideItem.getRide().getPrescheduledRecurringSeriesRideDetails().getFirstOpeningTimeSlotsTs();

                    // While a date is selected, a ride is shown only if it falls on that day. Every
                    // other ride goes to hiddenItems, at most once per ride id and series id.
                    if (openingTimeSlotsTs != null && DateFormatUtils.isSameDay(selectedDate, new Date(openingTimeSlotsTs * 1000))){
                        items.add(rideItem);
                    } else if (indexOfHidden(rideItem.getRide()) >= 0){
                        // Replaces the stale hidden entry in place so a ride is never held twice
                        // in hiddenItems.
                        hiddenItems.set(indexOfHidden(rideItem.getRide()), rideItem);
                    } else {
                        hiddenItems.add(rideItem);
                    }
                }
            }

            dispatchUpdates();
        }
    }

    /**
     * Sets the selected date (null clears the filter), restores all hidden rides to the list, then
     * hides every ride with a time slot on a different day; rides without a time slot always stay
     * visible.
     */
    public void filterByDate(Date date) {
        selectedDate = date;

        getItemCount();
        // Hidden rides are flushed back in first so the filter is computed over the full set of
        // rides.
        if (!hiddenItems.isEmpty()) {
            items.addAll(hiddenItems);
            batchedCallback.dispatchLastEvent();
        }

        // A null date shows everything, so nothing remains hidden.
        if (date == null) {
            hiddenItems.clear();
        } else if (getItemCount() > 0) {
            hiddenItems.clear();

            for (int i = 0; i < items.size(); i++) {
                RideItem item = items.get(i);
                Long openingTimeSlotsTs = item.getRide().getPrescheduledRecurringSeriesRideDetails().getFirstOpeningTimeSlotsTs();

                // Compares calendar days after scaling the seconds value to milliseconds; for a
                // ride on the selected day the ride stays visible.
                if (openingTimeSlotsTs != null && !DateFormatUtils.isSameDay(date, new Date(openingTimeSlotsTs * 1000))) {
                    hiddenItems.add(item);
                }
            }

            if (!hiddenItems.isEmpty()) {
                for (RideItem item : hiddenItems) {
                    items.remove(item);
                }

                batchedCallback.dispatchLastEvent();
            }
        }

        // A full refresh follows the range events so every row is rebound, including date headers
        // and last-row padding.
        notifyDataSetChanged();
    }

    /**
     * Show-all is applied as filterByDate(null), which clears selectedDate, so the previous date
     * is restored right after; turning show-all off reapplies that date.
     */
    public void setShowAllDates(boolean showAllDates) {
        this.showAllDates = showAllDates;

        Date selected = this.selectedDate;
        if (showAllDates) {
            filterByDate(null);
            this.selectedDate = selected;
        } else {
            filterByDate(selectedDate);
        }
    }

    @Override
    public int getItemCount() {
        // The null check covers calls made while fields are still being initialized.
        return this.items == null ? 0 : this.items.size();
    }

    /**
     * Falls back to the current time when no date has been selected.
     */
    public Date getSelectedDateOrToday() {
        return this.selectedDate == null ? new Date() : this.selectedDate;
    }

    public boolean isShowingAllDates() {
        return showAllDates;
    }

    /**
     * Hides the row when the ride or its series is missing; otherwise it draws either the fallback
     * layout from the ride's own time slot when no display times exist, or the layout built from
     * the display times.
     */
    @Override
    public void onBindViewHolder(RideViewHolder holder, int position) {
        RideItem rideItem = getItemAt(position);
        if (rideItem != null) {
            PrescheduledRecurringSeriesRide ride = rideItem.getRide();
            PrescheduledRecurringSeries series = findSeries(ride);
            // If the ride's series is not known yet, the row is hidden.
            if (ride == null || series == null) {
                holder.itemView.setVisibility(View.GONE);
            } else {

                PrescheduledRecurringSeriesRideDetails rideDetails = ride.getPrescheduledRecurringSeriesRideDetails();
                Long openingTimeSlotsTs = rideDetails.getFirstOpeningTimeSlotsTs();
                List<DisplayTime> displayTimes = rideDetails.getDisplayTime();

                // Without display times, fall back to the ride's own time slot
                if (ListUtils.isEmpty(displayTimes)) {
                    // With the flag isPreschedulingV3Enabled on, or with no time slot, a ride
                    // without display times is not shown at all.
                    if (AccountCacheHolder.getInstance().getFeatureFlags().isPreschedulingV3Enabled() || openingTimeSlotsTs == null) {
                        holder.itemView.setVisibility(View.GONE);
                        return;
                    }

                    holder.dropoffTimeView.setVisibility(View.GONE);
                    holder.dropoffSpaceView.setVisibility(View.VISIBLE);
                    holder.bindColorIndicator(context, rideDetails);

                    // The slot range is prefixed with the timeslot label, for example the
                    // arrive-by text for method "arrival", or nothing for an unknown method.
                    String scheduledAt = DateFormatUtils.formatTime(openingTimeSlotsTs, rideDetails.getClosingTimeSlotsTs());
                    String dateTime = getTimeslotLabel(rideDetails.getTimeslotMethod()) + scheduledAt;
                    holder.pickupTimeView.setText(dateTime);
                    // Uses the ride's own pickup short description if it resolves, otherwise the
                    // series origin's geocoded address.
                    String pickupAddress = ObjectUtils.resolveOrElse(
                            () -> rideDetails.getPickup().getLocation().getShortDescription(),
                            series.getPrescheduledRecurringSeriesDetails().getOrigin().getGeocodedAddress()
                    );
                    String dropoffAddress = ObjectUtils.resolveOrElse(
                            () -> rideDetails.getDropoff().getLocation().getShortDescription(),
                            series.getPrescheduledRecurringSeriesDetails().getDestination().getGeocodedAddress()
                    );
                    holder.pickupAddressView.setText(pickupAddress);
                    holder.dropoffAddressView.setText(dropoffAddress);

                    holder.rideDateView.setVisibility(rideItem.shouldShowDateHeader() ? View.VISIBLE : View.GONE);
                    String dateMonthText = DateFormatUtils.formatTimeSlot(openingTimeSlotsTs);
                    bindRideDetails(holder, position, ride, series, rideDetails, openingTimeSlotsTs, dateMonthText);

                    return;
                }

                // The first display time is the pickup; a second one, when present, is the
                // dropoff.
                DisplayTime pickupTime = displayTimes.get(0);
                DisplayTime dropoffTime = null;
                Long pickupDisplayTimeTs;
                Long dropoffDisplayTimeTs = null;

                //  display pickup and dropoff times
                if (displayTimes.size() > 1) {
                    dropoffTime = displayTimes.get(1);
                    dropoffDisplayTimeTs = dropoffTime.getOpeningTimeSlotsTs();
                }

                pickupDisplayTimeTs = pickupTime.getOpeningTimeSlotsTs();

                if (pickupDisplayTimeTs != null) {
                    holder.bindColorIndicator(context, rideDetails);
                    setTimeText(pickupTime, pickupDisplayTimeTs, holder.pickupTimeView);

                    String pickupAddress = ObjectUtils.resolveOrElse(
                            () -> rideDetails.getPickup().getLocation().getShortDescription(),
                            series.getPrescheduledRecurringSeriesDetails().getOrigin().getGeocodedAddress()
                    );
                    String dropoffAddress = ObjectUtils.resolveOrElse(
                            () -> rideDetails.getDropoff().getLocation().getShortDescription(),
                            series.getPrescheduledRecurringSeriesDetails().getDestination().getGeocodedAddress()
                    );
                    holder.pickupAddressView.setText(pickupAddress);
                    holder.dropoffAddressView.setText(dropoffAddress);

                    // The dropoff time row and the spacer are mutually exclusive, so the card
                    // keeps the same height whether or not a dropoff time is shown.
                    boolean showDropoffTime = dropoffTime != null && dropoffDisplayTimeTs != null;

                    if (showDropoffTime) {
                        setTimeText(dropoffTime, dropoffDisplayTimeTs, holder.dropoffTimeView);
                    }

                    holder.dropoffTimeView.setVisibility(showDropoffTime ? View.VISIBLE : View.GONE);
                    holder.dropoffSpaceView.setVisibility(showDropoffTime ? View.GONE : View.VISIBLE);

                    holder.rideDateView.setVisibility(rideItem.shouldShowDateHeader() ? View.VISIBLE : View.GONE);
                    String dateMonthText = DateFormatUtils.formatTimeSlot(pickupDisplayTimeTs);
                    bindRideDetails(holder, position, ride, series, rideDetails, pickupDisplayTimeTs, dateMonthText);
                } else {
                    // A pickup display time without an opening time leaves nothing to show, so the
                    // row is collapsed.
                    holder.itemView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Inflates one ride card without attaching it to the parent, and gives its holder the color
     * provider for the status icon.
     */
    @Override
    public RideViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.prescheduled_ride_item, viewGroup,
                        false);
        return new RideViewHolder(itemView, this.colorProvider);
    }
}
