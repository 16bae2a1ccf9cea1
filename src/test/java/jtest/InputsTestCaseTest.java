/*
 * Checks InputsTestCase with Sums, which gets one named test per row of its inputs file, and with
 * NoInputs, whose file is missing.
 */
package jtest;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import cases.NoInputs;
import cases.Sums;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestFailure;
import junit.framework.TestResult;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class InputsTestCaseTest extends TestCase {

    public void testOneTestPerInputRow() {
        // seen is static and keeps the entries of any earlier run, so it is emptied first.
        Sums.seen.clear();
        TestSuite suite = (TestSuite) Sums.suite();
        assertEquals(3, suite.testCount());
        for (int i = 0; i < 3; i++) {
            assertEquals("test-" + (i + 1), ((TestCase) suite.testAt(i)).getName());
        }
        TestResult result = new TestRunner(new PrintStream(new ByteArrayOutputStream())).doRun(suite);
        assertEquals(3, result.runCount());
        assertEquals(0, result.errorCount());
        assertEquals(1, result.failureCount());
        TestFailure failure = (TestFailure) result.failures().nextElement();
        assertEquals("test-2", ((TestCase) failure.failedTest()).getName());
        // Row 2 gives 2 + 2 = 4, not 5, so it fails, and the message ends with the whole row.
        assertTrue(failure.exceptionMessage(), failure.exceptionMessage().endsWith(", for input (2,2,5,plain,y)"));
        // The third row's text arrives as null.
        assertEquals(Arrays.asList(new Object[] {
            Arrays.asList(new Object[] { "one", new Character('x') }),
            Arrays.asList(new Object[] { "plain", new Character('y') }),
            Arrays.asList(new Object[] { null, new Character('z') }) }), Sums.seen);
    }

    public void testMissingFileGivesAnEmptySuite() {
        Test suite = NoInputs.suite();
        // A missing file yields an empty suite, not an error.
        assertEquals(0, suite.countTestCases());
    }
}
