/*
 * A stand-in for the class of this name in the engine's own runtime, which can't be had here.
 * It holds only the member JUnitStubs calls. Being in a java.* package, it loads only from the
 * boot class path (-Xbootclasspath/a:); the library's jar does not hold it.
 */
package java.parasoft.otf;

import java.lang.reflect.Method;

public final class UStubMethod {

    private UStubMethod() { }

    /**
     * The public method of the test class with that name whose 1 to 4 parameters take, in order,
     * the called member, the target Object, the Object[] arguments and the calling member, as
     * JUnitStubs hands them on; else null.
     */
    public static Method resolve(Class testClass, String name, Object method, Object callerMethod) {
        Class[] taken = { classOf(method), Object.class, Object[].class, classOf(callerMethod) };
        Method[] methods = testClass.getMethods();
        for (int i = 0; i < methods.length; i++) {
            Class[] types = methods[i].getParameterTypes();
            boolean takes = methods[i].getName().equals(name) && types.length >= 1 && types.length <= 4;
            for (int j = 0; takes && j < types.length; j++) {
                // A null member goes to any reference parameter.
                takes = taken[j] == null ? !types[j].isPrimitive() : types[j].isAssignableFrom(taken[j]);
            }
            if (takes) {
                return methods[i];
            }
        }
        return null;
    }

    private static Class classOf(Object o) {
        return o == null ? null : o.getClass();
    }
}
