/*
 * A stand-in for the class of this name in the engine's own runtime, which can't be had here.
 * It holds only the member JUnitStubs calls. Being in a java.* package, it loads only from the
 * boot class path (-Xbootclasspath/a:); the library's jar does not hold it.
 */
package java.parasoft.otf;

import java.lang.reflect.Method;

public final class UMethod {

    private UMethod() { }

    /**
     * The method of that name and exactly those parameter types declared in c or a superclass,
     * else null.
     */
    public static Method getMethod(Class c, String name, Class[] types) {
        for (Class cl = c; cl != null; cl = cl.getSuperclass()) {
            try {
                return cl.getDeclaredMethod(name, types);
            } catch (NoSuchMethodException e) {
            }
        }
        return null;
    }
}
