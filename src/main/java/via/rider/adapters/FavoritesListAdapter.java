package via.rider.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import bubble.dan.R;
import via.rider.model.SerializableFavorite;

/**
 * The favorites list: a home row and a work row (shown unset until chosen), then the rider's named
 * favorites. Named favorites have edit and remove buttons; home and work open on a row tap and can be removed.
 */
public class FavoritesListAdapter extends BaseAdapter {
    private final Context context;
    private final List<SerializableFavorite> favorites;
    private FavoritesAdapterListener listener;

    public interface FavoritesAdapterListener {
        void onFavoriteEdit(SerializableFavorite favorite);

        void onFavoriteRemove(SerializableFavorite favorite);
    }

    public FavoritesListAdapter(Context context, List<SerializableFavorite> favorites, boolean pinMarker) {
        this.context = context;
        this.favorites = favorites;
    }

    public void setListener(FavoritesAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return favorites.size();
    }

    @Override
    public SerializableFavorite getItem(int position) {
        return favorites.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Home and work go after the row of their type (an unset row is replaced); other favorites at the end. */
    public void add(SerializableFavorite favorite) {
        int last = -1;
        for (int i = 0; i < favorites.size(); i++) {
            if (favorite.getType() != 0 && favorites.get(i).getType() == favorite.getType()) last = i;
        }
        if (last < 0) {
            favorites.add(favorite);
        } else if (TextUtils.isEmpty(favorites.get(last).getName())) {
            favorites.set(last, favorite);
        } else {
            favorites.add(last + 1, favorite);
        }
        notifyDataSetChanged();
    }

    /** Removes the first favorite of that name; home or work leaves an unset row when it was the last of its type. */
    public void removeFavorite(String name) {
        for (int i = 0; i < favorites.size(); i++) {
            SerializableFavorite favorite = favorites.get(i);
            if (!TextUtils.isEmpty(name) && name.equalsIgnoreCase(favorite.getName())) {
                favorites.remove(i);
                int type = favorite.getType();
                if (type != 0 && favorites.stream().noneMatch(other -> other.getType() == type)) {
                    favorites.add(i, new SerializableFavorite(0, 0, "", type, ""));
                }
                notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) view = LayoutInflater.from(context).inflate(R.layout.favorite_list_item, parent, false);
        SerializableFavorite favorite = getItem(position);
        boolean unset = TextUtils.isEmpty(favorite.getName());
        int type = favorite.getType();
        ((TextView) view.findViewById(R.id.tvFavoriteRowName)).setText(!unset ? favorite.getName()
                : context.getString(type == 2 ? R.string.favorites_home : R.string.favorites_work));
        ((TextView) view.findViewById(R.id.tvFavoriteRowAddress)).setText(unset ? context.getString(R.string.favorites_set_location) : favorite.getDesc());
        View edit = view.findViewById(R.id.ivFavoriteRowEdit);
        View remove = view.findViewById(R.id.ivFavoriteRowRemove);
        edit.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        remove.setVisibility(unset ? View.GONE : View.VISIBLE);
        edit.setOnClickListener(v -> listener.onFavoriteEdit(favorite));
        remove.setOnClickListener(v -> listener.onFavoriteRemove(favorite));
        return view;
    }
}
