package jtest;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import jtest.internal.reflect.PrivateMethodInvoker;
import jtest.internal.stubs.JUnitStubs;

import junit.framework.Assert;

/**
	This class contains Jtest internal methods that are used by
	generated code. The methods of class should not be called by the 
	developer.
*/

public class JT {

	/**
	 * Passed as the verified flag of assertException: UNVERIFIED (false) first reports the
	 * exception as thrown, and CORRECT (true) goes straight to the type and message checks.
	 */
	public static final boolean UNVERIFIED = false;
	public static final boolean CORRECT = true;
	/**
	 * Held in a static field, so one value is shared by all threads and stays set until resetThis
	 * or the next setThis.
	 */
	private static Object _thisObject = null;

	private JT() { }

	/** Throw an AssertionFailedError if the condition is false
	 */
	public static void assertTrue(boolean condition) {
		// All overloads funnel into the native three-argument form with a null cause; the
		// two-argument forms differ only in parameter order.
		assertTrue(null, condition, null);
	}
	public static void assertTrue(String message, boolean condition) {
		assertTrue(message, condition, null);
	}
	public static void assertTrue(boolean condition, String message) {
		assertTrue(message, condition, null);
	}
	public native static void assertTrue(String message, boolean condition, Throwable cause);

	/** Report a failure with the message.
	 */
	public static void assertFailed() {
		assertTrue(false);
	}
	public static void assertFailed(String message) {
		assertTrue(message,false);
	}


	/** Assert that this exception is thrown and has a message.
	 *	If the result is unverified, the exception is reported as thrown.
	 */
	public static void assertException(Throwable ex,String className, String msg, boolean verified) {
		// Each native call below is wrapped the same way. If the native library is not linked, the
		// call throws UnsatisfiedLinkError and the JUnit Assert fallback reports the failure
		// instead.
		if (!verified) {
			try {
				throwExceptionObj(ex);
			}
			catch (UnsatisfiedLinkError ule) {
				Assert.fail(ex.toString() + " was thrown");
			}
		}
		// Reached when verified is true or the native call returns; the type and message are then
		// checked as usual.
		assertException(ex, className, msg);
	}
	public static void assertException(Throwable ex, String className, boolean verified) {
		if (!verified) {
			try {
				throwExceptionObj(ex);
			}
			catch (UnsatisfiedLinkError ule) {
				Assert.fail(ex.toString() + " was thrown");
			}
		}
		assertException(ex, className);
	}

	/** Assert that an exception of exactly this class is thrown and has the message
	 */
	public static void assertException(Throwable ex, String className, String msg) {
		// The type is checked first, so a wrong class is reported before any message mismatch.
		assertException(ex, className);
		// A null msg means the exception must carry no message at all; any non-null message fails.
		if (msg == null) {
			if (ex.getMessage() != null) {
				try {
					throwExceptionObj(ex);
				}
				catch (UnsatisfiedLinkError ule) {
					Assert.assertEquals("Exception message", (String) null, ex.getMessage());
				}
			}
		} else {
			// msg.equals is false for a null message, so expected text against a message-less
			// exception fails.
			if (!msg.equals(ex.getMessage())) {
				try {
					throwExceptionObj(ex);
				}
				catch (UnsatisfiedLinkError ule) {
					Assert.assertEquals("Exception message", msg, ex.getMessage());
				}
			}
		}
	}
	public static void assertException(Throwable ex, String className) {
		// A null ex means nothing was thrown, which always fails and reports the expected class
		// name.
		if (ex == null) {
			Assert.fail(className + " should have been thrown");
		} else if (!ex.getClass().getName().equals(className)) {
			// now try again for EQUALS in order to get same message
			try {
				// The comparison is on the exact runtime class name, so a subclass of the expected
				// exception fails. className must be the binary name, e.g.
				// java.lang.IllegalStateException.
				throwExceptionObj(ex);
			}
			catch (UnsatisfiedLinkError ule) {
				Assert.assertEquals("Exception type", className,
					ex.getClass().getName());
			}
		}
	}

	/** Notify Jtest that a new test case is beginning.
	 */
	native static void setTestCaseName(String msg);

	/** Notify Jtest that a test case has ended.
	 */
	native static void endTestCase();

	/** Display a message on Jtest's console.
	 */
	public native static void println(String msg);

	/** Insert an event object into test case
	 */
	public native static void addEvent(String log);

	/** Notify Jtest that this test case should be skipped.
	 */
	public static void skipTestCase() {
		// TestCaseSkipped is an Error, so it passes through catch (Exception) blocks in the code
		// under test.
		throw new TestCaseSkipped();
	}

	/** Construct a stub object of the given class.
	 */
	public native static Object makeStubObject(Class clazz);

	/** Create an integer which has not been seen to be anything
	 *	other than an integer
	 */
	public native static int makeInt();

	/** Create a boolean which has not been seen to be anything
	 *	other than a boolean
	 */
	public native static boolean makeBoolean();

	/** Create a byte which has not been seen to be anything
	 *	other than a byte
	 */
	public native static byte makeByte();

	/** Create an 8-bit unsigned byte stored as an int
	 */
	public native static int makeUnsignedByte();

	/** Create a character which has not been seen to be anything
	 *	other than a character
	 */
	public native static char makeChar();

	/** Create a short which has not been seen to be anything
	 *	other than a short
	 */
	public native static short makeShort();

	/** Create a 16-bit unsigned short stored as an int
	 */
	public native static int makeUnsignedShort();

	/** Create a long which has not been seen to be anything
	 *	other than a long
	 */
	public native static long makeLong();

	/** Create a float which has not been seen to be anything
	 *	other than a float
	 */
	public native static float makeFloat();

	/** Create a double which has not been seen to be anything
	 *	other than a double
	 */
	public native static double makeDouble();

	/** Construct an object of the given class.
	 */
	public native static Object makeObject(Class cl);
	/**
	 * Construct an array whose type signature is given by the given
	 * string.
	 */
	public native static Object[] makeObjectArray(String descr, boolean canHaveNullElements);
	public static Object[] makeObjectArray(String descr) {
	    return makeObjectArray(descr, true);
	}
	/**
	 * Construct an object of the given class with the non-null
	 * attribute set.
	 */
	public static Object makeNonNullObject(Class cl) {
		Object obj = makeObject(cl);
		// The result is constrained to be non-null after creation; solveNonnull's return value is
		// ignored.
		solveNonnull(obj);
		return obj;
	}
	/** Construct a String
	 */
	public static String makeString() {
		return (String) makeObject(String.class);
	}
	public static String makeNonNullString() {
		return (String) makeNonNullObject(String.class);
	}
	/** Construct an array of string
	 */
	public static String[] makeStringArray(boolean can_have_null_elements) {
		// The descriptor is in JVM internal form: [L...; is a one-dimensional array of the named
		// class, here String[].
		return (String[]) makeObjectArray("[Ljava/lang/String;", can_have_null_elements);
	}
	public static String[] makeStringArray() {
		return (String[]) makeObjectArray("[Ljava/lang/String;", true);
	}
	/** Generate a stub for a class, given either the name of
	 *	the class, or a Class object representing the class.
	 */
	public native static Object makePureWBStub(Class cl);
	public native static Object makePureWBStub(String stub_name);

	/**
	 * Indicate that something about the execution path has not yet been implemented
	 */
	public native static void FNYI();

	/**
	 * Use this to throw any exception of the given type
	 */
	public native static void throwException(Class cl);

	/**
	 * Use this to throw the given exception object
	 */
	public native static void throwExceptionObj(Throwable exc);

	/**
	 * Use this to throw any exception of the given type with the given message
	 */
	public native static void throwExceptionWM(Class cl, String reason);

	/**
	 * Use this to throw an internal error
	 */
	public native static void internalError(String problem);

	/**
	 * Use this to solve the given object to be nonnull.
	 */
	public native static boolean solveNonnull(Object ob);
	/**
	 * Use this to solve the components of an object of array type to be nonnull.
	 */
	public native static void setNonNullArrayComponents(Object ob);

	/**
	 * Use this to indicate that a method knows it's going to be throwing an
	 * exception.
	 */
	public native static void setInThrows(Throwable exc);

	/**
	 * Use this when you don't want a stubbed class to be registered
	 */
	public native static void setDoNotRecordWBStub(boolean doNotRecord);

	/**
	 * Use this when you don't want a cast to cause a ClassCastException
	 */
	public native static void setDoNotGenerateCastExceptions(Object ob);

	/**
	 * Use this to generate a fresh integer which is conditioned to
	 * lie within a given range
	 */
	public native static int makeInt(int lb, int ub);
	/**
	 * Use this to generate a fresh integer with a lower bound
	 */
	public native static int makeIntLb(int lowerBound);

	/**
	 * Use this to generate a fresh integer with an upper bound
	 */
	public native static int makeIntUb(int upperBound);

	/**
	 * Use this to put a lower bound on an existing integer (e.g. an array size).
	 */
	public native static void solveIntLb(int value, int lb);
	/**
	 * Use this to put an upper bound on an existing integer (e.g. an array size).
	 */
	public native static void solveIntUb(int value, int ub);

	/**
	 * Use this to invoke the system initialization of the given properties.
	 */
	public native static void invokeSystemInitProperties(Properties sysProperties);

	/**
	 * Invoke the named constructor on the given object with the given value.
	 */
	public native static void invokeCtor(Object ot, String name, Object value);

	/**
	 * This method can be used to inform Jtest when a URE has been found
	 * in the caller (when it's caught)
	 */
	public native static void foundURE(Throwable exc);

	/**
	 * Gets the stubs (or model reference) associated with some object
	 */
	public native static Object getStubObject(Object modelObject);

	/**
	 * Use the reflection API to try to make a stub from an interface.
	 */
	 private static Object makeProxy(Class cl) {
 		// cl must be an interface, since Proxy.newProxyInstance throws IllegalArgumentException
 		// for a class. cl's own loader is used so the interface is visible to the proxy.
 		return Proxy.newProxyInstance(cl.getClassLoader(), new Class[]{cl}, new StubInvocationHandler());
 }
 private static class StubInvocationHandler implements InvocationHandler {
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
					// equals(Object) is answered by identity, so a proxy equals only itself.
					// args[0] exists because the parameter count is checked first.
					if (method.getName().equals("equals") && method.getParameterTypes().length == 1 && method.getParameterTypes()[0] == Object.class) {
							return (proxy == args[0] ? Boolean.TRUE : Boolean.FALSE);
					} else if (method.getName().equals("toArray")) {
							// Only toArray is passed to the stub machinery; if no stub exists, the
							// call falls through to the default below.
							final Object result = JUnitStubs.callStub(method, proxy, args, null);
							if (result != Stubs.NO_STUB_GENERATED) {
									return result;
							}
					}
					// Primitive return types get a boxed zero or false. Reference and void return
					// types are absent from the map and yield null, so hashCode returns 0 and
					// toString returns null.
					return _S_PROXY_DEFAULTS.get(method.getReturnType());
			}

			/**
			 * Keyed by the primitive Class objects (int.class and so on), not by the wrapper
			 * classes.
			 */
			private final static Map _S_PROXY_DEFAULTS = new HashMap();
			static {
					_S_PROXY_DEFAULTS.put(Boolean.TYPE, Boolean.FALSE);
					_S_PROXY_DEFAULTS.put(Byte.TYPE, new Byte((byte) 0));
					_S_PROXY_DEFAULTS.put(Short.TYPE, new Short((short) 0));
					_S_PROXY_DEFAULTS.put(Character.TYPE, new Character((char) 0));
					_S_PROXY_DEFAULTS.put(Integer.TYPE, new Integer(0));
					_S_PROXY_DEFAULTS.put(Long.TYPE, new Long(0));
					_S_PROXY_DEFAULTS.put(Float.TYPE, new Float(0));
					_S_PROXY_DEFAULTS.put(Double.TYPE, new Double(0));
			}
	}

	/**
	 * Use this to set and reset the [this] object.
	 */
	public static void setThis(Object obj) {
		_thisObject = obj;
	}
	public static void resetThis() {
		_thisObject = null;
	}
	public static Object getThis() {
		return _thisObject;
	}

	public static Object createObject(Class aClass, Object[] args,
	                                  Class[] types)
		throws Exception {
		return PrivateMethodInvoker.createObject(aClass, args,types);
	}
	public static Object invoke(Object object, String methodName,
	                                Object[] args)
		throws Throwable {
		return PrivateMethodInvoker.invoke(object, methodName, args);
	}
	public static Object invokeStatic(Class aClass, String methodName,
	                                      Object[] args)
		throws Throwable {
		return PrivateMethodInvoker.invokeStatic(aClass,methodName,args);
	}
	public static Object invoke(Object object, String methodName,
			 Object[] args, Class[] types)
		throws Throwable {
		return PrivateMethodInvoker.invoke(object, methodName, args,types);
	}
	public static Object invoke(Class bc, Object object, String methodName,
	                            Object[] arg, Class[] types)
		throws Throwable {
		return PrivateMethodInvoker.invoke(bc,object,methodName,arg,types);
	}
	public static Object invokeStatic(Class aClass, String methodName,
				 Object[] args, Class[] types)
		throws Throwable {
		return PrivateMethodInvoker.invokeStatic(aClass,methodName,args,types);
	}
	private static void clinit(Class jtClass) {
	}


	static {
		clinit(JT.class);
	}

}
