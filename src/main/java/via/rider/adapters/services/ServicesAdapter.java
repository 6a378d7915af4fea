/*
 * Shows each ActiveSubService name in a single-line platform row, with no tap handling. The list
 * is stored as given and read on every bind, so changes to it appear only after the owner notifies
 * the adapter.
 */
package via.rider.adapters.services;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import via.rider.frontend.entity.rider.services.ActiveSubService;

/** The names of the sub-services open to the rider. */
public class ServicesAdapter extends RecyclerView.Adapter<ServicesAdapter.Holder> {
    private final Activity activity;
    private final List<ActiveSubService> services;

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }

    public ServicesAdapter(Activity activity, List<ActiveSubService> services) {
        this.activity = activity;
        this.services = services;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating from the activity gives the rows its theme. attachToRoot is false because
        // RecyclerView attaches each row itself.
        return new Holder(LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ((TextView) holder.itemView).setText(services.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return services.size();
    }
}
