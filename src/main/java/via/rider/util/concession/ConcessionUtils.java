/*
 * Builds comma-terminated strings of concession names and criteria keys, and finds a concession's
 * position by id. Each joiner puts a comma after every item it keeps, so a non-empty result ends
 * with a comma. A null list, or a list where nothing matches, gives an empty string.
 */
package via.rider.util.concession;

import java.util.List;

import via.rider.frontend.entity.rider.concessions.ConcessionCriteria;
import via.rider.frontend.entity.rider.concessions.Concession;

public class ConcessionUtils {

    /**
     * Every entry must be non-null. For example, A disabled and B enabled gives "A,".
     */
    public static String getDisabledNames(List<? extends Concession> concessions) {

        StringBuilder stringBuilder = new StringBuilder();
        if (concessions != null) {
            for (Concession currConcession : concessions) {
                if (!currConcession.getIsEnabled()) {
                    stringBuilder.append(currConcession.getName()).append(",");
                }
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Null entries are skipped. For example, A disabled and B enabled gives "B,".
     */
    public static String getEnabledNames(List<? extends Concession> concessions) {
        StringBuilder stringBuilder = new StringBuilder();
        if (concessions != null) {
            for (Concession concession : concessions) {
                if (concession != null && concession.getIsEnabled()) {
                    stringBuilder.append(concession.getName()).append(",");
                }
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Compares each id with passengersType as text and returns the last position of the first
     * matching element in the list. When no id matches it falls back to 0, the same value as a
     * match at the first position. The list must be non-null.
     */
    public static int indexOfConcession(List<? extends Concession> concessionList, int passengersType) {
        for (Concession concession : concessionList) {
            if (concession.getId().equals(String.valueOf(passengersType)))
                return concessionList.lastIndexOf(concession);
        }
        return 0;
    }

    /**
     * The value must be non-null, because it is unboxed.
     */
    public static String toOnOff(Boolean value) {
        return value ? "on" : "off";
    }

    /**
     * Takes only criteria whose minimum length is exactly zero. getMinLengthKeys takes the
     * positive ones, so a negative minimum appears in neither result.
     */
    public static String getNoMinLengthKeys(List<ConcessionCriteria> criteriaList) {
        StringBuilder userVariablesKeys = new StringBuilder("");
        if (criteriaList != null) {
            for (ConcessionCriteria criteria : criteriaList) {
                if (criteria.getMinLength() == 0) {
                    userVariablesKeys.append(criteria.getServerKey()).append(",");
                }
            }
        }
        return userVariablesKeys.toString();
    }

    public static String getMinLengthKeys(List<ConcessionCriteria> criteriaList){
        StringBuilder userVariablesKeys = new StringBuilder("");
        if (criteriaList != null) {
            for (ConcessionCriteria criteria : criteriaList) {
                if (criteria.getMinLength() > 0) {
                    userVariablesKeys.append(criteria.getServerKey()).append(",");
                }
            }
        }
        return userVariablesKeys.toString();
    }
}
