package jtest;

/**
 * Thrown to skip the current test case.
 */

public class TestCaseSkipped extends Error {

}
