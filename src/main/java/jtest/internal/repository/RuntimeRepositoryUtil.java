/*
 * Keeps named values in one static map: the putTemporary overloads box primitives and store them,
 * and the typed getters look a name up and unbox it. The map is shared by every caller until
 * clearTemporary empties it, and a later put under the same name replaces the earlier value.
 */
package jtest.internal.repository;

import java.util.HashMap;
import java.util.Map;

import jtest.NoSuchValueException;

/**
 * Holds the temporary values of Repository in memory, by name. The values the engine itself
 * chose are not to be had outside the engine, so the temporary values are all there is.
 */
public final class RuntimeRepositoryUtil {

	/**
	 * Maps each name to its boxed value; it may hold null values, stored through the Object
	 * overload.
	 */
	private static Map _s_temporary = new HashMap();

	private RuntimeRepositoryUtil() { }

	/**
	 * Tests with containsKey rather than checking for a null result, so a name stored with a null
	 * value returns null instead of throwing.
	 */
	private static Object get(String name) throws NoSuchValueException {
		if (!_s_temporary.containsKey(name))
			throw new NoSuchValueException(name);
		return _s_temporary.get(name);
	}

	public static boolean getBoolean(String name) throws NoSuchValueException {
		return ((Boolean) get(name)).booleanValue();
	}

	public static byte getByte(String name) throws NoSuchValueException {
		return ((Byte) get(name)).byteValue();
	}

	public static char getChar(String name) throws NoSuchValueException {
		return ((Character) get(name)).charValue();
	}

	public static short getShort(String name) throws NoSuchValueException {
		return ((Short) get(name)).shortValue();
	}

	public static int getInt(String name) throws NoSuchValueException {
		// The stored box must be exactly Integer: a value put as a long makes this cast throw
		// ClassCastException, and a null value makes the unboxing throw NullPointerException.
		return ((Integer) get(name)).intValue();
	}

	public static long getLong(String name) throws NoSuchValueException {
		return ((Long) get(name)).longValue();
	}

	public static float getFloat(String name) throws NoSuchValueException {
		return ((Float) get(name)).floatValue();
	}

	public static double getDouble(String name) throws NoSuchValueException {
		return ((Double) get(name)).doubleValue();
	}

	/**
	 * The type argument is not used; the value comes back as stored, unchecked against it.
	 */
	public static Object getObject(Class type, String name) throws NoSuchValueException {
		return get(name);
	}

	public static void clearTemporary() {
		_s_temporary.clear();
	}

	public static void putTemporary(String name, boolean value) {
		_s_temporary.put(name, Boolean.valueOf(value));
	}

	public static void putTemporary(String name, byte value) {
		_s_temporary.put(name, new Byte(value));
	}

	public static void putTemporary(String name, char value) {
		_s_temporary.put(name, new Character(value));
	}

	public static void putTemporary(String name, short value) {
		_s_temporary.put(name, new Short(value));
	}

	public static void putTemporary(String name, int value) {
		_s_temporary.put(name, new Integer(value));
	}

	public static void putTemporary(String name, long value) {
		_s_temporary.put(name, new Long(value));
	}

	public static void putTemporary(String name, float value) {
		_s_temporary.put(name, new Float(value));
	}

	public static void putTemporary(String name, double value) {
		_s_temporary.put(name, new Double(value));
	}

	public static void putTemporary(String name, Object value) {
		_s_temporary.put(name, value);
	}
}
