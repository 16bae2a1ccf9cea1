package jtest;

import jtest.internal.repository.RuntimeRepositoryUtil;

/**
 * Contains methods for accessing and manipulating repository.
 * <p>In addition, the class supports establishing temporary values,
 * which can be removed with <code>clearTemporary()</code>.
 *
 * @soniq.internal
 */

public final class Repository {

	/** Prevent instantiation */
	private Repository() { }
	
	/**
	 * Get the boolean value.
	 *
	 * @param name The name of the value to retrieve.
	 *
	 * @return	The value chosen by Jtest for the boolean.
	 *
	 * @exception NoSuchValueException When Jtest has not chosen a value
	 *    for the given name
	 */
	public static boolean getBoolean(String name) throws NoSuchValueException {
		// Getters have no fallback value: an unset name throws NoSuchValueException instead of
		// returning false or zero.
		return RuntimeRepositoryUtil.getBoolean(name);
	}
	
	/**
	 * Get the byte value.
	 *
	 * @param name The name of the value to retrieve.
	 *
	 * @return	The value chosen by Jtest for the byte.
	 *
	 * @exception NoSuchValueException When Jtest has not chosen a value
	 *    for the given name
	 */
	public static byte getByte(String name) throws NoSuchValueException {
		// Same rule as getBoolean: a missing name throws rather than yielding zero.
		return RuntimeRepositoryUtil.getByte(name);
	}

	/**
	 * Get the char value.
	 *
	 * @param name The name of the value to retrieve.
	 *
	 * @return	The value chosen by Jtest for the char.
	 *
	 * @exception NoSuchValueException When Jtest has not chosen a value
	 *    for the given name
	 */
	public static char getChar(String name) throws NoSuchValueException {
		return RuntimeRepositoryUtil.getChar(name);
	}

	/**
	 * Get the short value.
	 *
	 * @param name The name of the value to retrieve.
	 *
	 * @return	The value chosen by Jtest for the short.
	 *
	 * @exception NoSuchValueException When Jtest has not chosen a value
	 *    for the given name
	 */
	public static short getShort(String name) throws NoSuchValueException {
		return RuntimeRepositoryUtil.getShort(name);
	}

	/**
	 * Get the int value.
	 *
	 * @param name The name of the value to retrieve.
	 *
	 * @return	The value chosen by Jtest for the int.
	 *
	 * @exception NoSuchValueException When Jtest has not chosen a value
	 *    for the given name
	 */
	public static int getInt(String name) throws NoSuchValueException {
		return RuntimeRepositoryUtil.getInt(name);
	}

	/**
	 * Get the long value.
	 *
	 * @param name The name of the value to retrieve.
	 *
	 * @return	The value chosen by Jtest for the long.
	 *
	 * @exception NoSuchValueException When Jtest has not chosen a value
	 *    for the given name
	 */
	public static long getLong(String name) throws NoSuchValueException {
		return RuntimeRepositoryUtil.getLong(name);
	}

	/**
	 * Get the float value.
	 *
	 * @param name The name of the value to retrieve.
	 *
	 * @return	The value chosen by Jtest for the float.
	 *
	 * @exception NoSuchValueException When Jtest has not chosen a value
	 *    for the given name
	 */
	public static float getFloat(String name) throws NoSuchValueException {
		return RuntimeRepositoryUtil.getFloat(name);
	}

	/**
	 * Get the double value.
	 *
	 * @param name The name of the value to retrieve.
	 *
	 * @return	The value chosen by Jtest for the double.
	 *
	 * @exception NoSuchValueException When Jtest has not chosen a value
	 *    for the given name
	 */
	public static double getDouble(String name) throws NoSuchValueException {
		return RuntimeRepositoryUtil.getDouble(name);
	}

	/**
	 * Get the Object value.
	 *
	 * @param type The static type of the retrieved object.
	 * @param name The name of the value to retrieve.
	 *
	 * @return	The value chosen by Jtest for the Object.
	 *
	 * @exception NoSuchValueException When Jtest has not chosen a value
	 *    for the given name
	 */
	public static Object getObject(Class type, String name) throws NoSuchValueException {
		// type is the static type the caller expects; the result is still an Object and needs a
		// cast at the call site.
		return RuntimeRepositoryUtil.getObject(type, name);
	}
	/**
	 * Clear the temporary repository.
	 */
	public static void clearTemporary() {
		// Temporary values persist across calls until this is invoked; this class offers no
		// per-name removal.
		RuntimeRepositoryUtil.clearTemporary();
	}
	
	/**
	 * Set the value for a boolean in temporary repository.
	 *
	 * @param name The name of the value
	 * @param value The boolean value to set
	 *
	 */
	public static void putTemporary(String name, boolean value) {
		// The overload is picked by the argument's static type. putTemporary(n, 5) stores an int,
		// (n, 5L) a long, (n, (byte) 5) a byte, and an Integer variable goes to the Object form.
		RuntimeRepositoryUtil.putTemporary(name, value);
	}
	
	/**
	 * Set the value for a byte in temporary repository.
	 *
	 * @param name The name of the value
	 * @param value The byte value to set
	 *
	 */
	public static void putTemporary(String name, byte value) {
		RuntimeRepositoryUtil.putTemporary(name, value);
	}

	/**
	 * Set the value for a char in temporary repository.
	 *
	 * @param name The name of the value
	 * @param value The char value to set
	 *
	 */
	public static void putTemporary(String name, char value) {
		RuntimeRepositoryUtil.putTemporary(name, value);
	}

	/**
	 * Set the value for a short in temporary repository.
	 *
	 * @param name The name of the value
	 * @param value The short value to set
	 *
	 */
	public static void putTemporary(String name, short value) {
		RuntimeRepositoryUtil.putTemporary(name, value);
	}

	/**
	 * Set the value for an int in temporary repository.
	 *
	 * @param name The name of the value
	 * @param value The int value to set
	 *
	 */
	public static void putTemporary(String name, int value) {
		// A char literal such as 'a' selects the char overload, not this one, but an arithmetic
		// result such as c + 1 is an int and lands here.
		RuntimeRepositoryUtil.putTemporary(name, value);
	}


	/**
	 * Set the value for a long in temporary repository.
	 *
	 * @param name The name of the value
	 * @param value The long value to set
	 *
	 */
	public static void  putTemporary(String name, long value) {
		RuntimeRepositoryUtil.putTemporary(name, value);
	}



	/**
	 * Set the value for a float in temporary repository.
	 *
	 * @param name The name of the value
	 * @param value The float value to set
	 *
	 */
	public static void putTemporary(String name, float value) {
		RuntimeRepositoryUtil.putTemporary(name,value);
	}


	/**
	 * Set the value for a double in temporary repository.
	 *
	 * @param name The name of the value
	 * @param value The double value to set
	 *
	 */
	public static void  putTemporary(String name, double value) {
		RuntimeRepositoryUtil.putTemporary(name, value);
	}

	/**
	 * Set the value for an object in temporary repository.
	 *
	 * @param name The name of the value
	 * @param value The Object value to set
	 *
	 */

	public static void  putTemporary(String name, Object value) {
		// Receives every reference value, including boxed wrappers, so a stored Integer arrives
		// here rather than at the int overload.
		RuntimeRepositoryUtil.putTemporary(name, value);
	}

}
