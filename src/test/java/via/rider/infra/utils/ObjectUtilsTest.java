package via.rider.infra.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ObjectUtilsTest {
    private static class Node {
        final Node next;
        final String name;

        Node(Node next, String name) {
            this.next = next;
            this.name = name;
        }
    }

    @Test
    public void aChainWithANullLinkOrANullEndGivesNullOrTheDefault() {
        Node chain = new Node(new Node(null, "leaf"), null);
        assertEquals("leaf", ObjectUtils.resolveOrNull(() -> chain.next.name));
        assertNull(ObjectUtils.resolveOrNull(() -> chain.next.next.name));
        assertEquals("none", ObjectUtils.resolveOrElse(() -> chain.next.next.name, "none"));
        assertEquals("none", ObjectUtils.resolveOrElse(() -> chain.name, "none"));
    }

    @Test
    public void instanceOfAnyMatchesSubclassesAndNeverNull() {
        assertTrue(ObjectUtils.isInstanceOfAny(1, String.class, Number.class));
        assertFalse(ObjectUtils.isInstanceOfAny("x", Number.class));
        assertFalse(ObjectUtils.isInstanceOfAny(null, Object.class));
    }
}
