/*
 * Checks IndependentTestSuite on the fixture classes in package cases. It covers timeouts and
 * leftover threads, a fresh class copy for each test, a single failing warning test for unusable
 * classes, and a suite whose content cannot be added to.
 */
package jtest;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Enumeration;

import cases.CountingCases;
import cases.NoConstructorCases;
import cases.TimedCases;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestFailure;
import junit.framework.TestResult;
import junit.textui.TestRunner;

public class IndependentTestSuiteTest extends TestCase {

    public void testTimedSuiteRunByTextRunner() {
        TestResult result = new TestRunner(new PrintStream(new ByteArrayOutputStream())).doRun(TimedCases.suite());
        assertEquals(3, result.runCount());
        assertEquals(0, result.failureCount());
        // Only testSlow errs, while testLeavesThread and testQuick pass, giving 3 runs, 0 failures
        // and 1 error.
        assertEquals(1, result.errorCount());
        TestFailure error = (TestFailure) result.errors().nextElement();
        assertEquals("testSlow", ((TestCase) error.failedTest()).getName());
        assertTrue(error.thrownException() instanceof TestCaseTimeout);
        assertEquals("Test case timed out after 500 ms", error.exceptionMessage());
        // The endless thread that testLeavesThread started must no longer be alive once the run is
        // over.
        assertFalse(Thread.getAllStackTraces().keySet().toString().contains("left running"));
    }

    public void testEachTestGetsAFreshClass() {
        // Path items from the class path, then from the roots of the test and the tested class.
        IndependentTestSuite[] suites = { new IndependentTestSuite(CountingCases.class),
            new IndependentTestSuite(CountingCases.class, "cases.BaseCases") };
        for (int i = 0; i < suites.length; i++) {
            // testOne, testTwo and the inherited testInherited; notATest is not counted.
            assertEquals(3, suites[i].testCount());
            TestResult result = new TestResult();
            for (Enumeration tests = suites[i].tests(); tests.hasMoreElements();) {
                Test test = (Test) tests.nextElement();
                assertNotSame(CountingCases.class, test.getClass());
                test.run(result);
            }
            assertEquals(3, result.runCount());
            // Every test expects count to go from 0 to 1, so passing all three shows that each
            // test saw its own copy of the class.
            assertTrue(result.wasSuccessful());
        }
        // The tests raised the static field of their own copies, never the one in this test's
        // class loader.
        assertEquals(0, CountingCases.count);
    }

    public void testUnusableClassesGiveAWarning() throws Exception {
        assertWarning(new IndependentTestSuite(NoConstructorCases.class),
            "Class cases.NoConstructorCases has no public constructor TestCase(String name)");
        // HiddenCases is package-private in cases, so it can only be named here by a string.
        assertWarning(new IndependentTestSuite(Class.forName("cases.HiddenCases"), 500),
            "Class cases.HiddenCases is not public");
    }

    private static void assertWarning(IndependentTestSuite suite, String message) {
        // An unusable class yields one test, named warning, whose failure carries the message.
        assertEquals(1, suite.countTestCases());
        assertEquals("warning", suite.testNameAt(0));
        TestResult result = new TestResult();
        suite.run(result);
        assertEquals(1, result.failureCount());
        assertEquals(message, ((TestFailure) result.failures().nextElement()).exceptionMessage());
    }

    public void testContentIsFixed() {
        IndependentTestSuite suite = new IndependentTestSuite(CountingCases.class);
        try {
            suite.addTest(new CountingCases("testOne"));
            fail();
        } catch (UnsupportedOperationException expected) {
        }
        try {
            suite.addTestSuite(CountingCases.class);
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }
}
