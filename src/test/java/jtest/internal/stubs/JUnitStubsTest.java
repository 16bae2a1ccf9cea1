/*
 * Runs JUnitStubs through cycles of beginTest, callStub and endTest, and checks which stubs method
 * of the test object answers each call. An answer may come from the per-test method, whose name is
 * "stubs" followed by the test name minus "test", or from the general stubs method. A result of
 * Stubs.NO_STUB_GENERATED means the call is not stubbed. Stubbing happens only between beginTest
 * and endTest, only for callers outside the test class, and only for the parameter shapes that
 * Parameters shows. A separate test checks that timers reported through callStub are stopped by
 * stopTimers.
 */
package jtest.internal.stubs;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Timer;

import jtest.Stubs;
import junit.framework.TestCase;

/**
 * Calls JUnitStubs as the engine's instrumentation does: the test brackets itself with beginTest
 * and endTest, and code under test (here a method of String) hands each call to callStub.
 */
public class JUnitStubsTest extends TestCase {

    /**
     * Shared by every call, because none of the called String, Iterator or Timer methods takes
     * arguments.
     */
    private static final Object[] NO_ARGS = new Object[0];
    /**
     * String.trim is a caller outside the test class, so calls it makes can be stubbed.
     */
    private static final Member CALLER = method(String.class, "trim");
    private static final Member TO_UPPER = method(String.class, "toUpperCase");

    /**
     * Turns the checked lookup failure into an AssertionError, so that this method can initialise
     * the static fields above.
     */
    private static Method method(Class cl, String name) {
        try {
            return cl.getMethod(name, new Class[0]);
        } catch (NoSuchMethodException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * True when callStub returned anything other than the no-stub marker, as judged by
     * checkNoStubGenerated.
     */
    private static boolean stubbed(Member called, Object target, Member caller) throws Throwable {
        return !JUnitStubs.checkNoStubGenerated(JUnitStubs.callStub(called, target, NO_ARGS, caller));
    }

    public void testStubbedCalls() throws Throwable {
        // beginTest tells JUnitStubs which object and test name to consult. endTest runs in
        // finally, so the test is closed even when an assertion fails.
        JUnitStubs.beginTest(this, getName());
        try {
            assertEquals("STUB", JUnitStubs.callStub(TO_UPPER, "abc", NO_ARGS, CALLER));
            // length is answered by the general stubs method, because stubsStubbedCalls returns
            // the marker for it.
            assertEquals(new Integer(7), JUnitStubs.callStub(method(String.class, "length"), "abc", NO_ARGS, CALLER));
            assertFalse(stubbed(method(String.class, "toLowerCase"), "abc", CALLER));
            // This is the same call as above, but the caller is a method of the test class, so it
            // is expected not to be stubbed.
            assertFalse(stubbed(TO_UPPER, "abc", method(getClass(), getName())));
            try {
                // An exception thrown inside a stubs method is expected to reach the caller of
                // callStub with its message unchanged.
                JUnitStubs.callStub(method(String.class, "intern"), "abc", NO_ARGS, CALLER);
                fail();
            } catch (IllegalStateException expected) {
                assertEquals("from stubs", expected.getMessage());
            }
        } finally {
            JUnitStubs.endTest(this, getName());
        }
        // After endTest, the call that returned "STUB" earlier is no longer stubbed.
        assertFalse(stubbed(TO_UPPER, "abc", CALLER));
    }

    public Object stubsStubbedCalls(Member method, Object _this, Object[] args) {
        if (Stubs.matches(method, "toUpperCase")) {
            return "STUB";
        }
        return Stubs.NO_STUB_GENERATED;
    }

    /**
     * hasNext is answered here, yet the iterator test below expects that answer to apply only to a
     * Proxy target.
     */
    public Object stubs(Member method, Object _this, Object[] args) {
        if (Stubs.matches(method, "length")) {
            return new Integer(7);
        }
        if (Stubs.matches(method, "intern")) {
            throw new IllegalStateException("from stubs");
        }
        if (Stubs.matches(method, "hasNext")) {
            return Boolean.TRUE;
        }
        return Stubs.NO_STUB_GENERATED;
    }

    public void testCallsFromTheTestClassAreNotStubbed() throws Throwable {
        JUnitStubs.beginTest(this, getName());
        try {
            // The caller is the private helper stubbed, which lies inside the test class.
            // getDeclaredMethod is needed because getMethod finds only public methods.
            assertFalse(stubbed(method(String.class, "length"), "abc", getClass().getDeclaredMethod("stubbed", new Class[] { Member.class, Object.class, Member.class })));
        } finally {
            JUnitStubs.endTest(this, getName());
        }
    }

    public void testIteratorsAreStubbedOnlyAsProxies() throws Throwable {
        Member has_next = method(Iterator.class, "hasNext");
        Object proxy = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Iterator.class }, new InvocationHandler() {
            public Object invoke(Object p, Method m, Object[] a) {
                return null;
            }
        });
        JUnitStubs.beginTest(this, getName());
        try {
            // A real ArrayList iterator is expected to be left alone even though stubs returns
            // TRUE for hasNext.
            assertFalse(stubbed(has_next, new ArrayList().iterator(), CALLER));
            assertTrue(stubbed(has_next, proxy, CALLER));
        } finally {
            JUnitStubs.endTest(this, getName());
        }
    }

    public void testStubsMethodsTakeOneToFourParameters() throws Throwable {
        Parameters test = new Parameters();
        String[] names = { "testOne", "testTwo", "testFour" };
        // Each expected value is what the matching stubs method returns: the called member, the
        // target, or the caller. assertSame requires the very object that was passed to callStub.
        Object[] expected = { TO_UPPER, "abc", CALLER };
        for (int i = 0; i < names.length; i++) {
            JUnitStubs.beginTest(test, names[i]);
            try {
                assertSame(names[i], expected[i], JUnitStubs.callStub(TO_UPPER, "abc", NO_ARGS, CALLER));
            } finally {
                JUnitStubs.endTest(test, names[i]);
            }
        }
    }

    /** A test class whose stubs methods hand back their last argument. */
    public static class Parameters {
        public void testOne() { }
        public void testTwo() { }
        public void testFour() { }
        /**
         * stubsOne, stubsTwo and stubsFour pair with testOne, testTwo and testFour by name. Their
         * parameters follow the order member, target, arguments, caller, and a shorter list takes
         * a prefix of that order.
         */
        public Object stubsOne(Member method) { return method; }
        public Object stubsTwo(Member method, Object _this) { return _this; }
        public Object stubsFour(Member method, Object _this, Object[] args, Member caller) { return caller; }
    }

    public void testStartedTimersAreStopped() throws Throwable {
        // The timer has a 60-second delay and no listener. It is started outside any
        // beginTest/endTest bracket, and its start is then reported to callStub.
        Timer timer = new Timer(60000, null);
        timer.start();
        JUnitStubs.callStub(method(Timer.class, "start"), timer, NO_ARGS, CALLER);
        // The first call stops the timer that callStub recorded and returns true. The second call
        // has nothing left to stop and returns false.
        assertTrue(JUnitStubs.stopTimers());
        assertFalse(timer.isRunning());
        assertFalse(JUnitStubs.stopTimers());
    }
}
