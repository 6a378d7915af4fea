/*
 * Writes the chosen photo's path, not the image itself, into private preferences under the rider
 * id as a decimal string.
 */
package via.rider.repository;

import android.content.Context;
import android.content.SharedPreferences;

import via.rider.model.SerializableUserPhoto;

/** The photo each rider of this device picked, by rider id. */
public class UserPhotoRepository {
    private final SharedPreferences preferences;

    public UserPhotoRepository(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("user_photo", Context.MODE_PRIVATE);
    }

    public void add(SerializableUserPhoto userPhoto) {
        // A later photo for the same rider replaces the earlier path.
        preferences.edit().putString(String.valueOf(userPhoto.getRiderId()), userPhoto.getPhotoPath()).apply();
    }
}
