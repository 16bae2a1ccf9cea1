package jtest.internal.reflect;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Calls methods and constructors by reflection, making non-public ones accessible for the duration
 * of the call. Also serves as the Comparator that ranks candidate methods by specificity.
 */
public class PrivateMethodInvoker
    implements Comparator
{
  /**
   * Java's widening primitive conversions as {from, targets} rows. boolean and double widen to
   * nothing, so they have no row.
   */
  private static final Object[][] WPC = {
    {byte.class,       new Class[] {short.class,  int.class, long.class, float.class, double.class}},
    {short.class,      new Class[] {int.class,    long.class, float.class, double.class}            },
    {char.class,       new Class[] {int.class,    long.class, float.class, double.class}            },
    {int.class,        new Class[] {long.class,   float.class, double.class}                        },
    {long.class,       new Class[] {float.class,  double.class}                                     },
    {float.class,      new Class[] {double.class}}
  };

  /**
   * Its instance initializer reads WPC. Static fields initialise in textual order, so this line
   * must stay below WPC or the table would still be null.
   */
  private static final PrivateMethodInvoker PMI = new PrivateMethodInvoker();

  /**
   * Slot indices inside each {method, specificity} candidate array.
   */
  private static final int SPECIFICITY = 1;
  private static final int METHOD = 0;

  private static final int FROM = 0;
  private static final int TO   = 1;

  private Map _wideningPrimitiveConversions = new HashMap();

  {
    for (int index = 0; index < WPC.length; index++)
    { Set targetTypes = new HashSet(Arrays.asList((Class[])WPC[index][TO]));
      _wideningPrimitiveConversions.put(WPC[index][FROM], targetTypes);
    }
  }

  private PrivateMethodInvoker() {};

  /**
   * Resolves among public methods, inherited ones included, by the runtime classes of the
   * arguments. No argument may be null. When no method or several equally good ones match, the
   * lookup yields null, and invokeMethod then fails with NullPointerException.
   */
  public static Object invoke(Object object,
                              String methodName,
                              Object[] parameters) throws Throwable
  { Method method = findMethod(object.getClass(),
                               methodName,
                               parameters,
                               false,
                               null);
    return invokeMethod(method, object, parameters);
  }

  public static Object invokeStatic(Class aClass,
                                    String methodName,
                                    Object[] parameters) throws Throwable
  { Method method = findMethod(aClass,
                               methodName,
                               parameters,
                               true,
                               null);
    return invokeMethod(method, null, parameters);
  }
  
  /**
   * With explicit types, only methods declared on the runtime class itself are found, at any
   * access level and by exact types. An inherited method throws NoSuchMethodException.
   */
  public static Object invoke(Object object,
	                              String methodName,
	                              Object[] parameters,
	                              Class[] types) throws Throwable
	  { Method method = findMethod(object.getClass(),
	                               methodName,
	                               parameters,
	                               false,
	                               types);
	    return invokeMethod(method, object, parameters);
	  }

  public static Object invokeStatic(Class aClass,
          String methodName,
          Object[] parameters,
          Class[] types) throws Throwable
  { Method method = findMethod(aClass,
methodName,
parameters,
true,
types);
    return invokeMethod(method, null, parameters);
  }

  /**
   * Looks the method up on bc rather than on object's class. This reaches a method declared on a
   * superclass of object.
   */
  public static Object invoke(Class bc,
          Object object,
          String methodName,
          Object[] parameters,
          Class[] types) throws Throwable
  { Method method = findMethod(bc,
methodName,
parameters,
false,
types);
    return invokeMethod(method, object, parameters);
  }
  
  /**
   * The constructor is matched by exact declared types at any access level. An exception or error
   * thrown inside it is rethrown as itself rather than wrapped.
   */
  public static Object createObject(Class aClass, Object[] parameters, Class[] types) throws Exception
  { Constructor constructor = aClass.getDeclaredConstructor(types);
    // Only accessibility changed here is reset, so a constructor that was already accessible stays
    // so.
    boolean restoreAccessibility = !constructor.isAccessible();
    if (restoreAccessibility)
    { constructor.setAccessible(true);
    } // if
    try
    { return constructor.newInstance(parameters);
    } // try
    catch (InvocationTargetException e)
    { Throwable t = e.getTargetException();
      if (t instanceof Exception)
      { throw(Exception)t;
      }
      if (t instanceof Error)
      { throw(Error)t;
      }
      // A Throwable that is neither Exception nor Error cannot pass through "throws Exception", so
      // the wrapper is thrown instead.
      throw e;
    } // catch( InvocationTargetException )
    catch (Exception e)
    { throw e;
    } // catch( Exception )
    finally
    { if (restoreAccessibility) constructor.setAccessible(false);
    } // finally
  }

  /***************** Comparator Interface Implementation *******************/

  // Compares two object[]s containing {method, specificity} pairs
  // Sort should be in ascending order.
  public int compare(Object o1, Object o2)
  { int s1 = ((Integer)((Object[])o1)[SPECIFICITY]).intValue();
    int s2 = ((Integer)((Object[])o2)[SPECIFICITY]).intValue();

    // Cannot overflow, since both values lie between 0 and the argument count.
    return s1 - s2;
  }

  /************************** PRIVATE CALLS ********************************/

  private static Object invokeMethod(Method method,
                                     Object object,
                                     Object[] parameters) throws Throwable
  { boolean restoreAccessibility = !method.isAccessible();
    // The flag is reset in finally even when invoke throws. The target exception is unwrapped so
    // callers see the invoked method's own throwable.
    if (restoreAccessibility)
    { method.setAccessible(true);
    } // if
    try
    { return method.invoke(object, parameters);
    } // try
    catch (IllegalAccessException e)
    { throw e;
    } // catch( IllegalAccessException )
    catch (InvocationTargetException e)
    { throw e.getTargetException();
    } // catch( InvocationTargetException )
    finally
    { if (restoreAccessibility) method.setAccessible(false);
    } // finally
  }

  private static Method findMethod(Class theClass,
                                   String methodName,
                                   Object[] parameters,
                                   boolean isStatic,
                                   Class[] types) throws SecurityException, NoSuchMethodException
  { if (types == null)
    { // Look for methods that can be invoked
    // None or more than one yields null
    // Otherwise the single candidate is returned
      return findMethod(theClass,
                        methodName,
                        parameters,
                        isStatic);
    }
    
    // Unlike the search path, a miss throws NoSuchMethodException here instead of returning null.
    return theClass.getDeclaredMethod(methodName,types);
  }

  private static Method findMethod(Class theClass,
                                   String methodName,
                                   Object[] parameters,
                                   boolean isStatic)
  { Method[] candidateMethods = theClass.getMethods();
    Class[] parameterTypes = getParameterTypes(parameters);
    int methodCount = candidateMethods.length;
    int parameterCount = parameters.length;

    // Find all public methods with same name, static for a static call, and compatible calling conventions
    List list = new ArrayList();
    for (int index = 0; index < methodCount; index++)
    { Method method = candidateMethods[index];
      if (method.getName().equals(methodName)
          && (!isStatic || Modifier.isStatic(method.getModifiers())))
      { Class[] alternateParameterTypes = method.getParameterTypes();
        if (argumentsCanBeConverted(parameterTypes,
                                    alternateParameterTypes))
        { list.add(new Object[] {method, null});
        } // if
      } // if
    } // for

    int size = list.size();
    // No match yields null. A single match is returned without ranking.
    if (size <= 1)
    { return size == 0 ? null : (Method)((Object[])list.get(0))[METHOD];
    } // if

    // At least two candidate methods.
    // Assign each method a "specificity" based on how many
    // arguments don't match their parameter type exactly.
    for (int index = 0; index < size; index++)
    { Object[] methodAndSpecificity = (Object[])list.get(index);
      Method method = (Method)methodAndSpecificity[METHOD];
      Class[] methodParameterTypes = method.getParameterTypes();
      // Counts argument positions that match inexactly, so lower is better. An Integer argument
      // scores 0 against int or Integer and 1 against long or Number.
      int specificity = 0;
      for (int argument = 0; argument < parameterCount; argument++)
      { Class parameterType = methodParameterTypes[argument];
        if (parameterType.isPrimitive())
        { // The argument has to be unboxed
          // Arguments are known only by their wrapper classes, so they are unboxed before
          // comparing with a primitive.
          if (!(unbox(parameterTypes[argument]).equals(parameterType)))
          { specificity++;
          } // if
        } // if
        else
        { if (!(parameterTypes[argument].equals(parameterType)))
          { specificity++;
          } // if
        } // else
      } // for
      methodAndSpecificity[SPECIFICITY] = new Integer(specificity);
    } // for
    // From here on, we don't need anything fancy.
    // Just a bunch of integer comparisons!
    Collections.sort(list, PMI);
    // If the two most specific methods have the same specificity, the call is ambiguous
    int first  = ((Integer)((Object[])list.get(0))[SPECIFICITY]).intValue();
    int second = ((Integer)((Object[])list.get(1))[SPECIFICITY]).intValue();
    // Only a tie at the top is ambiguous. For an Integer argument, foo(int) and foo(Integer) both
    // score 0 and yield null, while foo(long) against foo(Integer) picks foo(Integer).
    if (second == first)
    { return null;
    }
    // The most specific method wins.
    return (Method)((Object[])list.get(0))[METHOD];
  }

  private static boolean argumentsCanBeConverted(Class[] arguments, Class[] parameters)
  { int parameterCount = arguments.length;
    // Arity must match exactly. Variable-arity methods are not expanded.
    if (parameterCount != parameters.length) return false;
    for (int index = 0; index < parameterCount; index++)
    { // Argument type (parameters[index]) must be assignable from arguments[index]
      Class actualParameterType = arguments[index]; // Possible subtype or widening of argument type

      if (!typeIsAssignableFrom(parameters[index], actualParameterType))
      { return false;
      } // if
    } // for
    return true;
  }

  private static Class[] getParameterTypes(Object[] parameters)
  { Class[] result = new Class[parameters.length];
    for (int index = 0; index < result.length; index++)
    { result[index] = parameters[index].getClass();
    } // for
    return result;
  }

  private static boolean typeIsAssignableFrom(Class formalType, Class argumentType)
  { // true if argumentType unboxes (and possibly widens) to formalType, or if
    // formalType is a supertype of argumentType.
    if (formalType.isPrimitive())
    { // Unbox argument type, then widen if needed
      // A non-wrapper unboxes to void.class, which equals no primitive and has no widening row, so
      // it is rejected.
      argumentType = unbox(argumentType);
      return formalType.equals(argumentType) || typeCanBeWidenedTo(argumentType, formalType);
    }
    // A boxed argument matches a reference formal of its wrapper class or any supertype, such as
    // Number or Object.
    return formalType.isAssignableFrom(argumentType);
  }

  private static boolean typeCanBeWidenedTo(Class fromType, Class toType)
  { Object conversion = PMI._wideningPrimitiveConversions.get(fromType);
    // A type with no row, such as boolean, double or void, widens to nothing.
    return conversion == null ? false : ((Set)conversion).contains(toType);
  }

  private static Class unbox(Class type)
  { // Maps a wrapper class (Byte, Short, Integer, Long, Float, Double,
    // Character, Boolean) to its primitive type; any other type yields void.class.
    // Character and Boolean are not Numbers, so they are tested outside this block.
    if (Number.class.isAssignableFrom(type))
    { if (type.equals(Byte.class))
      { return byte.class;
      }
      if (type.equals(Short.class))
      { return short.class;
      }
      if (type.equals(Integer.class))
      { return int.class;
      }
      if (type.equals(Long.class))
      { return long.class;
      }
      if (type.equals(Float.class))
      { return float.class;
      }
      if (type.equals(Double.class))
      { return double.class;
      }
    }
    if (type.equals(Character.class))
    { return char.class;
    }
    if (type.equals(Boolean.class))
    { return boolean.class;
    }
    // Marks a non-wrapper. It never equals a primitive formal type.
    return void.class; // Flag
  }
}
