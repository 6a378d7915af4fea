/*
 * Static adapters that copy bound values into views: expense code, icons, edit-field text and
 * enabled state, a vertical offset, the schedule frame's visibility and address suggestions. None
 * keeps state between calls.
 */
package via.rider.binding.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import via.rider.model.RecentExpenseCode;
import via.rider.model.SerializableSuggestion;
import via.rider.components.map.ExpenseCodeMandatoryViewNew;
import via.rider.refactoring.components.ToolbarViewNew;

/** The app's static binding adapters. */
public class ViewBindingAdapters {
    public static void setRecentExpenseCode(ExpenseCodeMandatoryViewNew view, RecentExpenseCode code) {
        view.setRecentExpenseCode(code);
    }

    /** Moves the view up by the offset. */
    public static void setLayoutOffset(View view, int offset) {
        // Applied as a translation, so layout and siblings are untouched; an offset of 40 gives
        // translationY -40.
        view.setTranslationY(-offset);
    }

    public static void setNavigationIcon(ToolbarViewNew view, int iconRes) {
        view.setNavigationIcon(iconRes);
    }

    public static void setIcon(ImageView view, int iconRes) {
        // Resource id 0 means no icon, and the current image is left in place rather than cleared.
        if (iconRes != 0) view.setImageResource(iconRes);
    }

    /** The text, unless the field already shows it (so the cursor stays). */
    public static void setInputText(EditText view, String text) {
        // Null text compares as empty, so a null value against an empty field does nothing; text
        // "abc" in a field already showing abc is also skipped.
        if (!String.valueOf(view.getText()).equals(text == null ? "" : text)) view.setText(text);
    }

    public static void setInputEnabled(EditText view, boolean enabled) {
        view.setEnabled(enabled);
        // Focus is turned off together with enabling, so a disabled field can't take focus.
        view.setFocusable(enabled);
        view.setFocusableInTouchMode(enabled);
    }

    /** The schedule spinner's frame shows with the schedule button. */
    public static void bindScheduleVisibility(View view, int scheduleButtonVisibility) {
        // Only ever hides: any other button visibility leaves the frame as it is, so this adapter
        // never shows it again.
        if (scheduleButtonVisibility != View.VISIBLE) view.setVisibility(View.GONE);
    }

    /** The address suggestions, one row each (favorite name, else address). */
    public static void setSuggestions(RecyclerView view, List<SerializableSuggestion> suggestions) {
        // A vertical LinearLayoutManager is added only when none is set, so a manager set
        // elsewhere is kept.
        if (view.getLayoutManager() == null) view.setLayoutManager(new LinearLayoutManager(view.getContext()));
        List<SerializableSuggestion> rows = suggestions == null ? new ArrayList<>() : suggestions;
        // A fresh adapter is built on every call, so the whole list is rebound each time this
        // adapter runs.
        view.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(android.R.layout.simple_list_item_1, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                SerializableSuggestion suggestion = rows.get(position);
                // A null or empty favorite name falls back to getDesc(); name "Home" shows Home,
                // while "" shows the description.
                String name = suggestion.getSerializableFavorite().getName();
                ((TextView) holder.itemView).setText(name != null && !name.isEmpty() ? name : suggestion.getSerializableFavorite().getDesc());
            }

            @Override
            public int getItemCount() {
                return rows.size();
            }
        });
    }
}
