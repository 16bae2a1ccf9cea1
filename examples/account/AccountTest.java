/*
 * Three tests of Account, each bracketed by beginTest and endTest in a finally block so that
 * endTest runs even when an assertion fails. The suite runs each test under a 2000 ms timeout.
 * stubsStatementTime supplies the value that the clock call inside statementTime returns.
 */
package examples.account;

import java.lang.reflect.Member;

import jtest.IndependentTestSuite;
import jtest.JT;
import jtest.Stubs;
import jtest.internal.stubs.JUnitStubs;
import junit.framework.Test;
import junit.framework.TestCase;

/**
 * A test class written the way the engine writes them. Each test calls beginTest and endTest by
 * hand, where the engine's instrumentation would.
 */
public class AccountTest extends TestCase {

    public AccountTest(String name) {
        super(name);
    }

    public static Test suite() {
        return new IndependentTestSuite(AccountTest.class, 2000);
    }

    public void testFee() throws Throwable {
        JUnitStubs.beginTest(this, getName());
        try {
            // fee is private; its expected result is 250 / 100 + 1 = 2 + 1 = 3.
            Object fee = JT.invoke(new Account(500), "fee", new Object[] { new Integer(250) }, new Class[] { int.class });
            JT.println("private fee(250) = " + fee);
            assertEquals(new Integer(3), fee);
        } finally {
            JUnitStubs.endTest(this, getName());
        }
    }

    public void testWithdraw() {
        JUnitStubs.beginTest(this, getName());
        try {
            Throwable thrown = null;
            try {
                // The fee on 100 is 100 / 100 + 1 = 2, so the total of 102 exceeds the balance of
                // 100 and withdraw throws.
                new Account(100).withdraw(100);
            } catch (Throwable t) {
                thrown = t;
            }
            JT.println("withdraw(100) threw " + thrown);
            JT.assertException(thrown, "java.lang.IllegalArgumentException", "insufficient funds");
        } finally {
            JUnitStubs.endTest(this, getName());
        }
    }

    public void testStatementTime() throws Throwable {
        JUnitStubs.beginTest(this, getName());
        try {
            long time = new Account(0).statementTime();
            JT.println("statementTime() with System.currentTimeMillis stubbed = " + time);
            assertEquals(42L, time);
        } finally {
            JUnitStubs.endTest(this, getName());
        }
    }

    /**
     * Answers the currentTimeMillis call from statementTime with 42. For any other call it returns
     * NO_STUB_GENERATED, which statementTime takes as the cue to read the real clock.
     */
    public Object stubsStatementTime(Member method, Object _this, Object[] args) {
        if (Stubs.matches(method, "currentTimeMillis")) {
            return new Long(42);
        }
        return Stubs.NO_STUB_GENERATED;
    }
}
