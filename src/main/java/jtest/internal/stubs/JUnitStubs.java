/*
 * Routes calls intercepted during an instrumented test to stub methods declared on the running
 * test case object. beginTest pushes a context onto a per-thread stack, and endTest pops it, so
 * the two must be paired on the same thread. Each context holds the test instance, its test method
 * and a stub name derived from it. callStub hands each call to the top context, which resolves a
 * stub on the test class and invokes it reflectively; when nothing applies the answer is
 * NO_STUB_GENERATED. Timer.start calls are also collected in a shared list that stopTimers drains.
 */
package jtest.internal.stubs;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.parasoft.otf.UMethod;
import java.parasoft.otf.UStubMethod;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import javax.swing.Timer;

import jtest.NoStubGenerated;

/**
 * This class is instantiated and used by a JTest-instrumented
 * test case class.
 */
public class JUnitStubs {

    private static final Class[] _S_TYPES0 = new Class[0];
    /**
     * Each thread keeps its own stack of contexts, so nested or concurrent tests do not see each
     * other's stubs.
     */
    private static ThreadLocal _s_current_stub = new ThreadLocal();
    /**
     * Shared by all threads and guarded by the class lock in startTimer and stopTimers.
     */
    private static List _s_timers = new ArrayList();

    private Method _test_method = null;
    private String _stub_method_name = null;
    private Object _test_case = null;

    /**
     * Sentinel meaning the intercepted call should run normally; each path here that finds no
     * usable stub returns this same instance.
     */
    private static final NoStubGenerated NO_STUB_GENERATED
        = (NoStubGenerated) jtest.Stubs.NO_STUB_GENERATED;
    private static final Method _S_TIMER_START_METHOD;

    private static final String _S_STUBS_PREFIX = "stubs";

    static{
        Method method = null;

        // start() is the only Timer call recorded for later stopping.
        try { method = Timer.class.getMethod("start"); } catch (NoSuchMethodException nsme) {}

        // Stays null if getMethod throws.
        _S_TIMER_START_METHOD = method;
    }



    /**
     * Matches by class name rather than identity, so an instance of a same-named class from
     * another class loader also counts; null gives false.
     */
    public static boolean checkNoStubGenerated(Object o)
    {
        boolean result = false;

        if (o != null)
        {
            result = o.getClass().getName().equals(NoStubGenerated.class.getName());
        }

        return result;
    }




    public static void beginTest(Object this_, String method_name)
    {
        Stack stack = (Stack)_s_current_stub.get();

        if (stack == null)
        {
            stack = new Stack();
            _s_current_stub.set(stack);
        }

        JUnitStubs stub = new JUnitStubs();
        stack.push(stub);

        stub.beginTestLocal(this_, method_name);
    }

    /**
     * Assumes beginTest ran earlier on this thread: with no stack, pop on the null result throws
     * NullPointerException, and an empty stack throws EmptyStackException.
     */
    public static void endTest(Object this_, String method_name)
    {
        ((Stack)_s_current_stub.get()).pop();
    }

    public static Object callStub(Member method, Object _this, Object[] args,
        Member caller_method)
        throws Throwable
    {
        // Timer.start is recorded before any stub lookup, whether or not a test is running.
        if (_S_TIMER_START_METHOD.equals(method))
        {
            startTimer((Timer)_this);
        }

        Stack stack = (Stack)_s_current_stub.get();

        if ((stack != null) && (!stack.empty()))
        {
            return ((JUnitStubs)stack.peek()).callStubLocal(method, _this,
                        args, caller_method);
        }
        else
        {
            // Outside any beginTest/endTest pair the call is left unstubbed.
            return NO_STUB_GENERATED;
        }
    }

    private void beginTestLocal(Object _this, String method_name)
    {
        _test_case = _this;
        _test_method = UMethod.getMethod(_this.getClass(), method_name,
                _S_TYPES0);
        // Drops the first four characters of the test name, so testLoad gives stubsLoad; a name
        // shorter than four characters makes substring throw.
        _stub_method_name = new StringBuffer().append(_S_STUBS_PREFIX)
            .append(method_name.substring(4)).toString();
    }

    /**
     * Stubs a call only when both of these hold. First, it does not come from the test method
     * itself or from any other method declared on the test class. Second, its target is null or
     * passes isStubObject. The stub named after the test is tried first, then the generic stubs
     * method.
     */
    private Object callStubLocal(Object method, Object _this, Object[] args,
        Object caller_method)
        throws Throwable
    {
        Object result = NO_STUB_GENERATED;

        if (_stub_method_name != null)
        {
            if (!(_test_method.equals(caller_method)))
            {
                if (((_this == null) || isStubObject(_this)))
                {
                    if (!(((caller_method instanceof Method)
                            && ((Method)caller_method).getDeclaringClass()
                            == (_test_case.getClass()))))
                    {
                        Method stub_method = UStubMethod.resolve(_test_case
                                .getClass(), _stub_method_name, method,
                                caller_method);
                        result = callStubMethod(stub_method, _test_case, method,
                                _this, args, caller_method);

                        // A missing test-specific stub, or one that returns the sentinel, defers
                        // to the generic one.
                        if (result == NO_STUB_GENERATED)
                        {
                            stub_method = UStubMethod.resolve(_test_case
                                    .getClass(), _S_STUBS_PREFIX, method,
                                    caller_method);
                            result = callStubMethod(stub_method, _test_case,
                                    method, _this, args, caller_method);
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Picks the argument list by the stub's parameter count: the called member, then the target,
     * the arguments and the caller, in that order. Any other count, a null stub, or an access or
     * argument mismatch yields NO_STUB_GENERATED.
     */
    private static Object callStubMethod(Method stub_method, Object test_case,
        Object method, Object _this, Object[] args, Object caller_method)
        throws Throwable
    {
        if (stub_method != null)
        {
            try
            {
                switch (stub_method.getParameterTypes().length)
                {
                    case 1 :
                    {
                        return stub_method.invoke(test_case, method);
                    }
                    case 2 :
                    {
                        return stub_method.invoke(test_case, method, _this);
                    }
                    case 3 :
                    {
                        return stub_method.invoke(test_case, method, _this, args);
                    }
                    case 4 :
                    {
                        return stub_method.invoke(test_case, method, _this,
                                args, caller_method);
                    }
                }
            }
            catch (InvocationTargetException ite)
            {
                // Unwrapping makes an exception thrown by the stub surface as if the stubbed call
                // itself had thrown it.
                throw ite.getTargetException();
            }
            catch (IllegalAccessException iae)
            {}
            catch (IllegalArgumentException iae)
            {}
        }

        return NO_STUB_GENERATED;
    }

    /**
     * Enumerations and iterators count only when they are dynamic proxies; every other object
     * counts.
     */
    private static boolean isStubObject(Object obj)
    {
        boolean result;

        if ((obj instanceof Enumeration) || (obj instanceof Iterator))
        {
            result = Proxy.isProxyClass(obj.getClass());
        }
        else
        {
            result = true;
        }

        return result;
    }

    private static synchronized void startTimer(Timer timer)
    {
        _s_timers.add(timer);
    }

    /**
     * Stops timers in the order they were started and empties the list; returns true if at least
     * one was stopped.
     */
    public static synchronized boolean stopTimers()
    {
        boolean result = false;

        while (!(_s_timers.isEmpty()))
        {
            ((Timer)_s_timers.remove(0)).stop();
            result = true;
        }

        return result;
    }


}
