/*
 * Each test, own or inherited, expects count to rise from 0 to 1, so each needs a fresh class.
 */
package cases;

public class CountingCases extends BaseCases {

    public CountingCases(String name) {
        super(name);
    }

    public void testOne() {
        assertEquals(1, ++count);
    }

    public void testTwo() {
        assertEquals(1, ++count);
    }

    public void notATest() {
    }
}
