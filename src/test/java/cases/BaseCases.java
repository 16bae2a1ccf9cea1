package cases;

import junit.framework.TestCase;

/** Tests for IndependentTestSuite: a static counter that each test raises, seen by an inherited test too. */
public abstract class BaseCases extends TestCase {

    public static int count;

    public BaseCases(String name) {
        super(name);
    }

    public void testInherited() {
        assertEquals(1, ++count);
    }
}
