/*
 * Checks, without the engine, calls to private constructors, methods and statics of the nested
 * classes Base and Sub. It also covers which overload is chosen when no parameter types are given,
 * how thrown exceptions surface, and when assertException passes or fails.
 */
package jtest;

import junit.framework.AssertionFailedError;
import junit.framework.TestCase;

/** JT's own code, run without the engine's native library. */
public class JTTest extends TestCase {

    public static class Base {
        /**
         * Private and declared only here, so a call on a Sub object must name Base as the
         * declaring class.
         */
        private int twice(int x) {
            return 2 * x;
        }
    }

    public static class Sub extends Base {
        private final String _name;

        /**
         * Private, and it throws on a null name, so a test can see that a constructor's own
         * exception comes out unchanged.
         */
        private Sub(String name) {
            if (name == null) {
                throw new IllegalArgumentException("no name");
            }
            _name = name;
        }

        private String greet(String who, int times) {
            return _name + " greets " + who + " " + times;
        }

        private static int square(int x) {
            return x * x;
        }

        /**
         * These overloads are chosen from the runtime classes of the arguments in
         * testOverloadIsChosenFromRuntimeClasses.
         */
        public String pick(int x) { return "int"; }
        public String pick(Number x) { return "Number"; }
        public String pick(long x, String s) { return "long,String"; }
        public String pick(Object x, Object y) { return "Object,Object"; }

        public static String pickStatic(double x) { return "double"; }

        public void explode() {
            throw new IllegalStateException("boom");
        }
    }

    public void testPrivateMembersAreCalled() throws Throwable {
        Object sub = JT.createObject(Sub.class, new Object[] { "ann" }, new Class[] { String.class });
        assertEquals("ann greets bob 2", JT.invoke(sub, "greet", new Object[] { "bob", new Integer(2) }, new Class[] { String.class, int.class }));
        assertEquals(new Integer(9), JT.invokeStatic(Sub.class, "square", new Object[] { new Integer(3) }, new Class[] { int.class }));
        // twice is looked up in Base, not in the runtime class Sub: 2 * 4 = 8.
        assertEquals(new Integer(8), JT.invoke(Base.class, sub, "twice", new Object[] { new Integer(4) }, new Class[] { int.class }));
    }

    public void testOverloadIsChosenFromRuntimeClasses() throws Throwable {
        Object sub = new Sub("ann");
        // An Integer matches pick(int) ahead of pick(Number).
        assertEquals("int", JT.invoke(sub, "pick", new Object[] { new Integer(1) }));
        // An Integer and a String pick (long, String), with the int widened to long, over (Object,
        // Object).
        assertEquals("long,String", JT.invoke(sub, "pick", new Object[] { new Integer(1), "s" }));
        assertEquals("Object,Object", JT.invoke(sub, "pick", new Object[] { "a", "b" }));
        // A Float widens to double to match pickStatic.
        assertEquals("double", JT.invokeStatic(Sub.class, "pickStatic", new Object[] { new Float(1) }));
    }

    public void testThrownExceptionsComeOutAsThemselves() throws Throwable {
        try {
            // The IllegalStateException from explode is expected as itself, not wrapped.
            JT.invoke(new Sub("ann"), "explode", new Object[0]);
            fail();
        } catch (IllegalStateException expected) {
            assertEquals("boom", expected.getMessage());
        }
        try {
            JT.createObject(Sub.class, new Object[] { null }, new Class[] { String.class });
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals("no name", expected.getMessage());
        }
    }

    /**
     * Returns the failure message from assertException, or null if the assertion passed.
     */
    private static String failure(Throwable ex, String className, String msg) {
        try {
            JT.assertException(ex, className, msg);
        } catch (AssertionFailedError e) {
            return e.getMessage();
        }
        return null;
    }

    public void testAssertExceptionWithoutTheEngine() {
        Throwable ex = new IllegalStateException("m");
        assertNull(failure(ex, "java.lang.IllegalStateException", "m"));
        JT.assertException(ex, "java.lang.IllegalStateException", "m", JT.CORRECT);
        // A supertype of the thrown class does not match: the type must be named exactly.
        assertTrue(failure(ex, "java.lang.RuntimeException", "m").startsWith("Exception type"));
        assertTrue(failure(ex, "java.lang.IllegalStateException", "n").startsWith("Exception message"));
        // A null expected message does not match the message m, but it does match a thrown
        // exception that has no message.
        assertTrue(failure(ex, "java.lang.IllegalStateException", null).startsWith("Exception message"));
        assertNull(failure(new IllegalStateException(), "java.lang.IllegalStateException", null));
        // With nothing thrown, the failure names the expected class.
        assertEquals("java.lang.IllegalStateException should have been thrown", failure(null, "java.lang.IllegalStateException", "m"));
        try {
            // UNVERIFIED fails even though type and message match, and the failure reports what
            // was thrown.
            JT.assertException(ex, "java.lang.IllegalStateException", "m", JT.UNVERIFIED);
            fail();
        } catch (AssertionFailedError e) {
            assertEquals("java.lang.IllegalStateException: m was thrown", e.getMessage());
        }
    }

    public void testSkipTestCase() {
        try {
            JT.skipTestCase();
            fail();
        } catch (TestCaseSkipped expected) {
        }
    }
}
