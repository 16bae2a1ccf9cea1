/*
 * Checks assertions, stub objects and made values from JT and Stubs, pinning down the exact answer
 * each call is expected to give.
 */
package jtest;

import java.util.Collection;

import junit.framework.AssertionFailedError;
import junit.framework.TestCase;

/** JT with the engine's stand-in native library loaded as an agent. */
public class JTAgentTest extends TestCase {

    public void testNativeCallsRun() {
        JT.assertTrue(true);
        try {
            JT.assertTrue("m", false);
            fail();
        } catch (AssertionFailedError expected) {
            assertEquals("m", expected.getMessage());
        }
        // Stub objects compare by identity: a stub equals itself but not a second stub of the same
        // interface.
        Object runnable = Stubs.makeStubObject(Runnable.class);
        assertTrue(runnable instanceof Runnable);
        assertTrue(runnable.equals(runnable));
        assertFalse(runnable.equals(Stubs.makeStubObject(Runnable.class)));
        CharSequence chars = (CharSequence) Stubs.makeStubObject(CharSequence.class);
        assertEquals(0, chars.length());
        // A stub CharSequence reports length 0 yet still answers charAt(0), with the char default
        // '\0'.
        assertEquals('\0', chars.charAt(0));
        assertNotNull(JT.makeNonNullString());
        assertEquals(0, JT.makeStringArray().length);
        try {
            JT.throwExceptionWM(IllegalStateException.class, "x");
            fail();
        } catch (IllegalStateException expected) {
            assertEquals("x", expected.getMessage());
        }
        try {
            // An array type is refused with UnsupportedOperationException.
            Stubs.makeStubObject(String[].class);
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }

    public void testAssertFailed() {
        try {
            JT.assertFailed("why");
            fail();
        } catch (AssertionFailedError expected) {
            assertEquals("why", expected.getMessage());
        }
    }

    public void testProxyDefaults() {
        // Each method of the stub returns the default of its return type: 0 for size and hashCode,
        // false for isEmpty, and null for toString and toArray.
        Collection stub = (Collection) Stubs.makeStubObject(Collection.class);
        assertEquals(0, stub.size());
        assertFalse(stub.isEmpty());
        assertEquals(0, stub.hashCode());
        assertNull(stub.toString());
        assertNull(stub.toArray());
    }

    public void testMakeNonNullObject() {
        assertEquals(StringBuffer.class, JT.makeNonNullObject(StringBuffer.class).getClass());
        // A concrete class yields an instance of exactly that class; an interface yields null.
        assertNull(JT.makeNonNullObject(Runnable.class));
    }
}
