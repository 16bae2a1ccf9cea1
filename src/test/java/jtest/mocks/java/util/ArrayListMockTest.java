/*
 * Hands ListMock, ArrayListMock and AbstractListMock, each built from an Object[] of initial
 * elements, to code written against java.util.List. Results are compared with real ArrayList and
 * Arrays.asList lists. The tests cover reading, iteration, equality in both directions, removal,
 * sort, forEach, streams, bulk changes, index bounds, writes into the backing array, insertion at
 * an index, and clone independence.
 */
package jtest.mocks.java.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import junit.framework.TestCase;

public class ArrayListMockTest extends TestCase {

    public void testCodeTakingAListSeesTheMocksElements() {
        List list = new ListMock(new Object[] { "a", "b", "c" });
        assertEquals("[a, b, c]", list.toString());
        List seen = new ArrayList();
        for (Iterator i = list.iterator(); i.hasNext();) {
            seen.add(i.next());
        }
        assertEquals(Arrays.asList(new Object[] { "a", "b", "c" }), seen);
        // Equality must hold in both directions, and the hash codes must agree with ArrayList's,
        // because the List contract computes both from the elements in order.
        assertTrue(list.equals(seen));
        assertTrue(seen.equals(list));
        assertEquals(seen.hashCode(), list.hashCode());
        assertTrue(list.contains("c"));
        // The end index is exclusive, so subList(0, 1) holds only "a".
        assertEquals(Arrays.asList(new Object[] { "a" }), list.subList(0, 1));
        // The iterator starts before index 2, so next returns "c".
        assertEquals("c", list.listIterator(2).next());
        // The String argument selects remove(Object), which reports whether an element was
        // removed. "x" is absent, so that call returns false and leaves the list unchanged.
        assertTrue(list.remove("b"));
        assertFalse(list.remove("x"));
        assertEquals(Arrays.asList(new Object[] { "a", "c" }), list);
        Iterator i = list.iterator();
        i.next();
        // The iterator's remove drops "a", the element last returned by next, which leaves [c].
        i.remove();
        assertEquals(Arrays.asList(new Object[] { "c" }), list);
    }

    public void testSortForEachStreamsAndBulkChangesUseTheMocksElements() {
        List list = new ArrayListMock(new Object[] { "pear", "fig", "apple" });
        Collections.sort(list);
        assertEquals("[apple, fig, pear]", list.toString());
        List seen = new ArrayList();
        list.forEach(seen::add);
        assertEquals(list, seen);
        assertEquals("apple fig pear", list.stream().map(String::valueOf).collect(Collectors.joining(" ")));
        list = new ArrayListMock(new Object[] { "a", "b", "c", "d", "e" });
        // Traced: [a,b,c,d,e] becomes [a,c,e] (true). Removing x changes nothing (false).
        // Retaining a and e drops c (true). removeIf leaves [e], and replaceAll gives [e!].
        assertTrue(list.removeAll(Arrays.asList(new Object[] { "b", "d" })));
        assertFalse(list.removeAll(Arrays.asList(new Object[] { "x" })));
        assertTrue(list.retainAll(Arrays.asList(new Object[] { "a", "e" })));
        assertTrue(list.removeIf(x -> x.equals("a")));
        list.replaceAll(x -> x + "!");
        assertEquals(Arrays.asList(new Object[] { "e!" }), list);
    }

    public void testIndexChecks() {
        List list = new ArrayListMock(new Object[] { "a" });
        // -1 and 1 lie just outside the only valid index, 0, of a one-element list.
        int[] bad = { -1, 1 };
        for (int k = 0; k < bad.length; k++) {
            try {
                list.get(bad[k]);
                fail();
            } catch (IndexOutOfBoundsException expected) {
            }
            try {
                list.remove(bad[k]);
                fail();
            } catch (IndexOutOfBoundsException expected) {
            }
        }
        try {
            // add at an index accepts 0 to size. With size 1, index 1 would append, but 2 is out
            // of range.
            list.add(2, "x");
            fail();
        } catch (IndexOutOfBoundsException expected) {
        }
    }

    public void testSetWritesThroughUntilTheListGrows() {
        Object[] values = { "a", "b", "c" };
        // While the size is unchanged, set writes into values itself. Once add(1, "x") grows the
        // list, set(0, "y") no longer reaches values[0].
        List list = new AbstractListMock(values);
        list.set(0, "z");
        assertEquals("z", values[0]);
        list.add(1, "x");
        assertEquals(Arrays.asList(new Object[] { "z", "x", "b", "c" }), list);
        list.set(0, "y");
        assertEquals("z", values[0]);
    }

    public void testAddAllAtAnIndex() {
        List list = new ArrayListMock(new Object[] { "a", "d" });
        // The elements are inserted before "d", and the call returns true because the list
        // changed. Adding an empty collection returns false.
        assertTrue(list.addAll(1, Arrays.asList(new Object[] { "b", "c" })));
        assertEquals(Arrays.asList(new Object[] { "a", "b", "c", "d" }), list);
        assertFalse(list.addAll(0, new ArrayList()));
    }

    public void testCloneIsIndependent() {
        ArrayListMock list = new ArrayListMock(new Object[] { "a", "b" });
        // The clone must hold its own elements: the set and add on the copy leave list as [a, b].
        List copy = (List) list.clone();
        copy.set(0, "z");
        copy.add("c");
        assertEquals(Arrays.asList(new Object[] { "a", "b" }), list);
        assertEquals(Arrays.asList(new Object[] { "z", "b", "c" }), copy);
    }
}
