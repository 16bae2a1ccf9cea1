package cases;

import junit.framework.TestCase;

/** Not usable by IndependentTestSuite: no public (String) constructor. */
public class NoConstructorCases extends TestCase {

    public void testNothing() {
    }
}
