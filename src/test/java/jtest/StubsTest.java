/*
 * Checks the member-matching predicates of Stubs against members obtained by reflection from two
 * small nested classes and from ArrayList. Each test looks up a Method or Constructor and asserts
 * which names, parameter types or classes Stubs.matches, isStubbedMethod and
 * isMethodOfStubbedClass accept for it.
 */
package jtest;

import java.lang.reflect.Constructor;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.ArrayList;

import junit.framework.TestCase;

public class StubsTest extends TestCase {

    /**
     * Base and Sub form a superclass and subclass pair with public members, so that getMethod and
     * getConstructor can find them. Sub inherits run and adds stop.
     */
    public static class Base {
        public Base() { }
        public void run(int times) { }
    }

    public static class Sub extends Base {
        public Sub() { }
        public void stop() { }
    }

    public void testMatchesByName() throws Exception {
        Member run = Base.class.getMethod("run", new Class[] { int.class });
        assertTrue(Stubs.matches(run, "run"));
        assertFalse(Stubs.matches(run, "stop"));
        // A constructor's getName is the binary class name, yet the test expects even that exact
        // string not to match by name.
        assertFalse(Stubs.matches(Base.class.getConstructor(new Class[0]), "jtest.StubsTest$Base"));
    }

    public void testMatchesByNameAndTypes() throws Exception {
        Member run = Base.class.getMethod("run", new Class[] { int.class });
        // A null type array is expected to accept any parameters. Types are compared exactly, so
        // int does not match Integer.
        assertTrue(Stubs.matches(run, "run", null));
        assertTrue(Stubs.matches(run, "run", new Class[] { int.class }));
        assertFalse(Stubs.matches(run, "run", new Class[] { Integer.class }));
        assertFalse(Stubs.matches(run, "stop", null));
        Member constructor = Base.class.getConstructor(new Class[0]);
        // The cast selects the overload that takes types only. A bare null would be ambiguous with
        // the String and Class overloads.
        assertTrue(Stubs.matches(constructor, (Class[]) null));
        assertTrue(Stubs.matches(constructor, new Class[0]));
        assertFalse(Stubs.matches(constructor, new Class[] { int.class }));
    }

    public void testMatchesByClass() throws Exception {
        Member run = Base.class.getMethod("run", new Class[] { int.class });
        assertTrue(Stubs.matches(run, Base.class));
        // run is declared in Base, but the test expects it to match Sub.class as well.
        assertTrue(Stubs.matches(run, Sub.class));
        assertFalse(Stubs.matches(run, String.class));
        // A constructor, by contrast, is not expected to match a subclass of its declaring class.
        assertFalse(Stubs.matches(Base.class.getConstructor(new Class[0]), Sub.class));
    }

    public void testIsStubbedMethodTakesExactTypes() throws Exception {
        Method get = ArrayList.class.getMethod("get", new Class[] { int.class });
        // Here the name and the exact types are checked together. For a constructor, the name is
        // the fully qualified class name.
        assertTrue(Stubs.isStubbedMethod(get, "get", new Class[] { int.class }));
        assertFalse(Stubs.isStubbedMethod(get, "get", new Class[] { Integer.class }));
        assertFalse(Stubs.isStubbedMethod(get, "set", new Class[] { int.class }));
        Constructor constructor = ArrayList.class.getConstructor(new Class[] { int.class });
        assertTrue(Stubs.isStubbedMethod(constructor, "java.util.ArrayList", new Class[] { int.class }));
        assertFalse(Stubs.isStubbedMethod(constructor, "java.util.ArrayList", new Class[] { long.class }));
    }

    public void testIsMethodOfStubbedClass() throws Exception {
        Method run = Base.class.getMethod("run", new Class[] { int.class });
        // For methods, the relation holds in both directions along the hierarchy. stop, declared
        // in Sub, counts for Base, and run, declared in Base, counts for Sub.
        assertTrue(Stubs.isMethodOfStubbedClass(Base.class, Sub.class.getMethod("stop", new Class[0])));
        assertTrue(Stubs.isMethodOfStubbedClass(Sub.class, run));
        assertFalse(Stubs.isMethodOfStubbedClass(String.class, run));
        // For constructors it holds only one way: Sub's constructor counts for Base, but Base's
        // constructor does not count for Sub.
        assertTrue(Stubs.isMethodOfStubbedClass(Base.class, Sub.class.getConstructor(new Class[0])));
        assertFalse(Stubs.isMethodOfStubbedClass(Sub.class, Base.class.getConstructor(new Class[0])));
    }
}
