/*
 * Plain unit test of the ConcessionUtils helpers: joining names of enabled or disabled
 * concessions, finding a concession's index by id, turning booleans into on or off, and splitting
 * criteria keys by whether they have a minimum length. The entities are built from JSON with
 * Jackson rather than through constructors.
 */
package via.rider.util.concession;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;

import java.util.List;

import via.rider.frontend.entity.rider.concessions.Concession;
import via.rider.frontend.entity.rider.concessions.ConcessionCriteria;

public class ConcessionUtilsTest {
    /**
     * Swaps single quotes for double so the JSON sits in Java strings unescaped, which means no
     * value may hold an apostrophe; field visibility ANY lets Jackson fill fields directly without
     * setters.
     */
    private static <T> T parse(String json, TypeReference<T> type) throws Exception {
        return new ObjectMapper().setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY).readValue(json.replace('\'', '"'), type);
    }

    @Test
    public void mapsConcessionsToTheirAnalyticsValues() throws Exception {
        List<Concession> concessions = parse("[{'id':'3','name':'Senior','isEnabled':true},"
                + "{'id':'5','name':'Student','isEnabled':false},{'id':'8','name':'Veteran','isEnabled':true}]",
                new TypeReference<List<Concession>>() {});
        // Names keep list order, and each, the last included, is followed by a comma.
        assertEquals("Senior,Veteran,", ConcessionUtils.getEnabledNames(concessions));
        assertEquals("Student,", ConcessionUtils.getDisabledNames(concessions));
        // A null list gives an empty string rather than failing.
        assertEquals("", ConcessionUtils.getEnabledNames(null));
        assertEquals(2, ConcessionUtils.indexOfConcession(concessions, 8));
        // Id 4 isn't in the list, yet the result is 0, the same as the first position, not -1.
        assertEquals(0, ConcessionUtils.indexOfConcession(concessions, 4));
        assertEquals("on", ConcessionUtils.toOnOff(true));
        assertEquals("off", ConcessionUtils.toOnOff(false));

        List<ConcessionCriteria> criteria = parse("[{'serverKey':'card_id','minLength':6},"
                + "{'serverKey':'note','minLength':0},{'serverKey':'school','minLength':2}]",
                new TypeReference<List<ConcessionCriteria>>() {});
        // Any minLength above 0 counts as a minimum; "note" with 0 goes to the other list.
        assertEquals("card_id,school,", ConcessionUtils.getMinLengthKeys(criteria));
        assertEquals("note,", ConcessionUtils.getNoMinLengthKeys(criteria));
    }
}
