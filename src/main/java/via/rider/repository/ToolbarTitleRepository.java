package via.rider.repository;

import android.content.Context;

/** Screen titles the service sets, by screen key (kept in SharedPreferences); null for the app's own title. */
public class ToolbarTitleRepository {
    private final Context context;

    public ToolbarTitleRepository(Context context) {
        this.context = context;
    }

    public String getToolbarTitle(String key) {
        return key == null ? null : context.getSharedPreferences("toolbar_titles", Context.MODE_PRIVATE).getString(key, null);
    }
}
