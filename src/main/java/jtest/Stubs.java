package jtest;

import java.lang.reflect.Constructor;
import java.lang.reflect.Member;
import java.lang.reflect.Method;

/**
 * Contains methods for accessing and manipulating stubs.
 * Should be used only from stub classes.
 *
 * @soniq.internal
 */

public abstract class Stubs {

	/**
	 * Creates a stub object for the given class.
	 * Array classes are not supported.
	 */

	public static Object makeStubObject(Class clazz) {
		// Arrays are rejected before the native call; a null clazz throws NullPointerException
		// here.
		if (clazz.isArray())
			throw new UnsupportedOperationException();
		return JT.makeStubObject(clazz);
	}

	/**
	 * Tests whether the passed method belongs to the passed class,
	 * either by its declaring class or by a compatible method
	 * declared in the passed class.
	 *
	 * @param clazz The class attempting to access a stubbed method
	 * @param method The method
	 */
	public static boolean isMethodOfStubbedClass(Class clazz, Method method) {
		// First accept a method declared in clazz or in a subclass of it.
		if (clazz.isAssignableFrom(method.getDeclaringClass()))
			return true;

		// Otherwise look up the public method clazz exposes with the same signature; it matches
		// when method's class inherits from that method's declaring class. For example, with B
		// extends A and m declared only in A, B.getMethod finds A.m, so A's m counts as B's.
		// Non-public methods throw NoSuchMethodException and give false.
		try {
			Method superDecl = clazz.getMethod(method.getName(),method.getParameterTypes());
			return superDecl.getDeclaringClass().isAssignableFrom(method.getDeclaringClass());
		}
		catch (NoSuchMethodException nsme) {
			return false;
		}
	}
	/**
	 * Tests whether the passed constructor is declared in the passed
	 * class or one of its subclasses.
	 *
	 * @param clazz The class attempting to access a stubbed method
	 * @param method The constructor
	 */
	public static boolean isMethodOfStubbedClass(Class clazz, Constructor method) {
		if (clazz.isAssignableFrom(method.getDeclaringClass()))
			return true;

		return false;
	}

	/**
	 * Tests whether the stubs should be used.
	 *
	 * @param method The reflection object corresponding to the method
	 * to intercept
	 * @param method_name The name of the method the body of which
	 *	contains the stubbed method call
	 * @param argument_types The types of the arguments of the method
	 *	the body of which contains the stubbed method call
	 */
	public static boolean isStubbedMethod(Method method,
		String method_name, Class[] argument_types)
	{
		// Parameter types must be identical Class objects, with no widening or boxing, so int
		// never matches Integer or long.
		if (!method.getName().equals(method_name))
			return false;

		Class[] method_arg_types = method.getParameterTypes();

		if (method_arg_types.length != argument_types.length)
			return false;

		for (int i = 0; i < argument_types.length; i++)
			if (method_arg_types[i] != argument_types[i])
				return false;

		return true;
	}

	/**
	 * Tests whether the stubs should be used.
	 *
	 * @param method The reflection object corresponding to the constructor
	 * to intercept
	 * @param method_name The name of the method the body of which
	 *	contains the stubbed method call
	 * @param argument_types The types of the arguments of the method
	 *	the body of which contains the stubbed method call
	 */
	public static boolean isStubbedMethod(Constructor method,
		String method_name, Class[] argument_types)
	{
		// Constructor.getName returns the declaring class's fully qualified name, so method_name
		// must be that name, e.g. java.util.ArrayList.
		if (!method.getName().equals(method_name))
			return false;

		Class[] method_arg_types = method.getParameterTypes();

		if (method_arg_types.length != argument_types.length)
			return false;

		for (int i = 0; i < argument_types.length; i++)
			if (method_arg_types[i] != argument_types[i])
				return false;

		return true;
	}

	/**
	 * Tests whether a constructor's type signature matches.
	 *
	 * @param member The reflection object corresponding to the constructor
	 * to intercept
	 * @param argument_types The types of the arguments of the constructor,
	 *	or null to match any
	 */
	public static boolean matches(Member member, Class[] argument_types) {
		if (!(member instanceof Constructor))
			return false;

		// null matches any signature, but an empty array matches only the no-argument constructor.
		if (argument_types == null)
			return true;

		Constructor constructor = (Constructor)member;
		Class[] method_arg_types = constructor.getParameterTypes();
		int num_argument_types = argument_types.length;

		if (method_arg_types.length != num_argument_types)
			return false;
		else {
			for (int i = 0; i < num_argument_types; i++) {
				if (method_arg_types[i] != argument_types[i])
					return false;
			}
		}

		return true;
	}

	/**
	 * Tests whether  a method's name and type signature match.
	 *
	 * @param member The reflection object corresponding to the method
	 * to intercept
	 * @param method_name The name of the method
	 * @param argument_types The types of the arguments of the method,
	 *	or null to match any
	 */
	public static boolean matches(Member member,
		String method_name, Class[] argument_types)
	{
		if (!(member instanceof Method))
			return false;

		Method method = (Method)member;

		// The name is checked before the null shortcut, so null argument_types still requires the
		// name to match.
		if (!method.getName().equals(method_name))
			return false;

		if (argument_types == null)
			return true;

		Class[] method_arg_types = method.getParameterTypes();
		int num_argument_types = argument_types.length;

		if (method_arg_types.length != num_argument_types)
			return false;
		else {
			for (int i = 0; i < num_argument_types; i++) {
				if (method_arg_types[i] != argument_types[i])
					return false;
			}
		}

		return true;
	}

	/**
	 * Tests whether a method's name matches.
	 *
	 * @param member The reflection object corresponding to the method
	 * to intercept
	 * @param method_name The name of the method
	 */
	public static boolean matches(Member member,
		String method_name)
	{
		if (!(member instanceof Method))
			return false;

		Method method = (Method)member;

		return method.getName().equals(method_name);
	}

	/**
	 * Tests whether a member's class matches a passed class.
	 *
	 * @param member The reflection object corresponding to the member
	 * to intercept
	 * @param clazz The class of the method or one of its super-classes
	 */
	public static boolean matches(Member member, Class clazz) {
		Class declaring_cl = member.getDeclaringClass();

		if (clazz.isAssignableFrom(declaring_cl))
			return true;

		// Fields and constructors pass only by declaring class; the inherited-method lookup below
		// applies to methods alone.
		if (!(member instanceof Method))
			return false;

		Method method = (Method)member;

		try {
			Method superDecl = clazz.getMethod(method.getName(),method.getParameterTypes());
			return superDecl.getDeclaringClass().isAssignableFrom(declaring_cl);
		}
		catch (NoSuchMethodException nsme) {
			return false;
		}
	}

	/**
	 * Used to indicate that no stub was generated for this method.
	 */
   public static final Object NO_STUB_GENERATED = new NoStubGenerated();

	/**
	 * Returned by a function which has a void return type.
	 */
   public static final Object VOID = new Object();
}
