package via.rider.util;

import android.content.Context;

import via.rider.frontend.entity.person.PersonName;

/** The rider's name as the display format orders it: "{first} {last}" or "{last} {first}". */
public class NameFormatter {
    public static String formatName(Context context, String displayFormat, PersonName name) {
        String first = name.getFirstName() == null ? "" : name.getFirstName();
        String last = name.getLastName() == null ? "" : name.getLastName();
        return displayFormat.replace("{first}", first).replace("{last}", last).trim();
    }
}
