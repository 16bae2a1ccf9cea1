package jtest;

/**
 * Reports a test that ran past the timeout of its IndependentTestSuite. An Error and not a
 * ThreadDeath, since JUnit rethrows a ThreadDeath without recording it.
 */
public class TestCaseTimeout extends Error {

    public TestCaseTimeout(int timeout_ms) {
        super("Test case timed out after " + timeout_ms + " ms");
    }
}
