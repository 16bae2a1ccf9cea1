package cases;

import junit.framework.TestCase;

/** Not usable by IndependentTestSuite: not public. */
class HiddenCases extends TestCase {

    public HiddenCases(String name) {
        super(name);
    }

    public void testNothing() {
    }
}
