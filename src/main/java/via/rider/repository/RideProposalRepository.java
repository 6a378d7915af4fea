package via.rider.repository;

import android.content.Context;
import android.content.SharedPreferences;

/** The id of the ride proposal the rider accepted last, kept in SharedPreferences until dropped. */
public class RideProposalRepository {
    private static final String KEY_PROPOSAL_ID = "proposal_id";
    private final SharedPreferences preferences;

    public RideProposalRepository(Context context) {
        preferences = context.getSharedPreferences("ride_proposal", Context.MODE_PRIVATE);
    }

    public Long getRideProposalId() {
        return preferences.contains(KEY_PROPOSAL_ID) ? preferences.getLong(KEY_PROPOSAL_ID, 0) : null;
    }

    public void drop() {
        preferences.edit().clear().apply();
    }
}
