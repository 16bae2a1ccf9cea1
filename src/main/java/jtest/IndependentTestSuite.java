package jtest;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import jtest.internal.runner.TestCaseClassLoader;
import jtest.internal.stubs.JUnitStubs;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestResult;
import junit.framework.TestSuite;

/**
 * A TestSuite for a JUnit TestCase. 
 *  
 */
public final class IndependentTestSuite extends TestSuite {

    /** Timeout, in milisecond, for the tests represented by this <code>TestSuite</code>. */
    private int _timeout_ms;

    /**
     * Class for the tests represented by this <code>TestSuite</code>.
     * It must be a subclass of TestCase.
     */
    private Class _test_class;

    /**
     * Name of the target class for the tests represented by this <code>TestSuite</code>.
     */
    private String _tested_class_name;

    /**
     * Names of test cases in this TestSuite.
     * This field is populated by constructor.
     */
    private List _test_names;

    /**
     * Array of test case instances of this TestSuite.
     * A value of <code>null</code> means the tests' instances were not created yet.
     * A value of non-<code>null</code> means the tests' instances were created by initTests().
     */
    private Vector _tests;

    /**
     * List of warnings to return insted of tests instances if there is
     * a problem with test class or methods
     */
    private List _warnings;

    /**
     * The loader is held weakly so it can be collected between tests, which forces a fresh one on
     * the next reload.
     */
    private WeakReference _loader_ref;
    private List _pathItems;
    private List _excluded;

    /**
     * Special thread used to run all tests when there is a timeout for them.
     */
    private static TestRunnerThread _s_thread = null;

    /**
     * Group of threads where the <code>_s_thread</code> belongs.
     */
    private static ThreadGroup _s_group = null;

    /**
     * Argument types of the test class constructor.
     */
    private static Class[] _S_CTOR_ARGS = new Class[] { String.class };

    /**
     * Creates a thread based TestSuite where test methods can be timed.
     * @param test_class a subclass of <code>TestCase</code>.
     */
    public IndependentTestSuite(Class test_class) {
        this(test_class, null, 0);
    }

    /**
     * Creates a thread based TestSuite where test methods can be timed.
     * @param test_class a subclass of <code>TestCase</code>.
     * @param timeout timeout in miliseconds. Ignored if <= 0.
     */
    public IndependentTestSuite(Class test_class, int timeout) {
        this(test_class, null, timeout);
    }

    /**
     * Creates a thread based TestSuite where test methods can be timed.
     * @param test_class a subclass of <code>TestCase</code>.
     * @param tested_class_name name of the class under test. */
    public IndependentTestSuite(Class test_class, String tested_class_name) {
        this(test_class, tested_class_name, 0);
    }

    /**
     * Creates a thread based TestSuite where test methods can be timed.
     * @param test_class a subclass of <code>TestCase</code>.
     * @param timeout_ms timeout in miliseconds. Ignored if <= 0.
     * @param tested_class_name name of the class under test. */
    public IndependentTestSuite(Class test_class, String tested_class_name, int timeout_ms) {
        super(test_class.getName());
        _timeout_ms = timeout_ms;
        _test_class = test_class;
        _tested_class_name = tested_class_name;
        _warnings = new Vector();
        _test_names = new Vector();
        _tests = null;
        // WeakReference is used to allow GC and possibly reduce memory
        // at expense of more garbage collections
        _loader_ref = new WeakReference(null);
        _pathItems = null;
        _excluded = null;
        // verify existence of the constructor with the String argument
        try {
            test_class.getConstructor(_S_CTOR_ARGS);
        } catch (NoSuchMethodException e) {
            addWarning("Class " + test_class.getName() + " has no public constructor TestCase(String name)");
            // Returning here leaves _test_names empty, so the suite runs only the warning.
            return;
        }
        // check that our class is public
        if (!Modifier.isPublic(test_class.getModifiers())) {
            addWarning("Class " + test_class.getName() + " is not public");
            return;
        }
        // add test names, if any
        List names = new ArrayList();
        Class super_class = test_class;
        // Walks up the superclasses while they still implement Test, so inherited test methods are
        // collected too. The walk stops at the first class that is not a Test.
        while (Test.class.isAssignableFrom(super_class)) {
            Method[] methods = super_class.getDeclaredMethods();
            for (int i = 0; i < methods.length; i++) {
                addPublicTestMethod(methods[i], names);
            }
            super_class = super_class.getSuperclass();
        }
        for (Iterator names_iterator = names.iterator(); names_iterator.hasNext();) {
            String name = (String) names_iterator.next();
            _test_names.add(name);
        }
    }

    /*
     * This TestSuite cannot be changed. We throw exception
     * It should be final but we must comply with parent.
     */
    public void addTest(Test test) {
        // The content is fixed by the test class given to the constructor.
        throw new UnsupportedOperationException();
    }

    /**
     * DO NOT USE.
     * This method is not supported !!!
     * Use IndependentTestSuite(Class) instead
     */
    public void addTestSuite(Class testClass) {
        throw new UnsupportedOperationException();
    }

    public int countTestCases() {
        return testCount();
    }

    /**
     * Runs the warnings and all tests.
     * There are two cases:
     * - if <code>_tests == null</code> then each test is created from a
     *   freshly reloaded test class just before it is run.
     * - if <code>_tests != null</code> then the test instances created
     *   earlier by initTests() are run.
     */
    public void run(TestResult result) {
        // Without prepared instances, each test is built just before it runs from a possibly
        // reloaded class, so little stays in memory between tests.
        if (_tests == null) {
            // run warnings
            for (Iterator i = _warnings.iterator(); i.hasNext() && !result.shouldStop();) {
                Test test = (Test) i.next();
                test.run(result);
            }
            // load a fresh instance for each test
            for (Iterator i = _test_names.iterator(); i.hasNext() && !result.shouldStop();) {
                String name = (String) i.next();
                Test test = reload(name, false);
                //run the test
                runTest(test, result);
                //help gc
                test = null;
            }
        } else {
            // test objects already in memory
            for (Iterator i = _tests.iterator(); i.hasNext() && !result.shouldStop();) {
                Test test = (Test) i.next();
                runTest(test, result);
            }
        }
    }

    /**
     * Runs test, in the runner thread with a timeout if one is set.
     * @param test <code>Test</code> compatible with code of this class.
     */
    public void runTest(Test test, TestResult result) {
        if (_timeout_ms > 0) {
            runTimeout(test, result);
        } else {
            test.run(result);
        }
    }

    /**
     * Runs the test in the runner thread, failing it when it exceeds the timeout,
     * and stops threads the test left running.
     */
    private void runTimeout(Test test, TestResult result) {
        // run the test in another thread so that we can track timeout
        if (_s_group == null) {
            // The group and runner thread are static, so all timed suites share one runner until a
            // timeout discards it.
            _s_group = new ThreadGroup("TestThreads");
        }
        if (_s_thread == null) {
            _s_thread = new TestRunnerThread(_s_group);
            // A daemon runner waiting idle for a test does not keep the JVM alive.
            _s_thread.setDaemon(true);
            _s_thread.start();
        }

        // let another thread run
        Object monitor = new Object();
        // Snapshot the group's threads before the test, so that afterwards only threads started
        // during this test are stopped. Threads a test starts join the runner thread's group,
        // which is _s_group.
        int thread_num_before = _s_group.activeCount();
        Thread[] threads_before = new Thread[thread_num_before];
        _s_group.enumerate(threads_before);
        _s_thread.runTest(test, result, monitor);
        // Returns as soon as the monitor is notified, or after the timeout while the test is still
        // running.
        _s_thread.waitToFinish(_timeout_ms, monitor);
        // if it is still busy, fail
        if (_s_thread.isTesting()) {
            // Set before stop() so the run loop exits once the stopped test returns, and this
            // runner is not reused.
            _s_thread._shouldDie = true;
            _s_thread.stop();
            // wait a bounded time for the stopped thread to die
            try {
                _s_thread.join(1000);
            } catch (InterruptedException ie) {
            }
            // JUnit rethrows the ThreadDeath of stop() unrecorded, and a thread still inside the
            // test after the bounded join may never report, so the timeout error and end of test
            // are recorded here.
            if (_s_thread.isTesting()) {
                result.addError(test, new TestCaseTimeout(_timeout_ms));
                result.endTest(test);
            }
            // Dropping the reference makes the next timed test create and start a fresh runner
            // thread.
            _s_thread = null;
        }
        //
        // Sometimes there are threads left running
        // (especially Swing threads or some other timers)
        //
        // If timers left run threads, give them some time and hope they'll finish
        if (JUnitStubs.stopTimers()) {
            // Gives threads released by stopped timers a chance to finish before leftover threads
            // are stopped.
            Thread.yield();
        }
        // stop threads started by the test
        {
            int thread_num_after = _s_group.activeCount();
            Thread[] threads_after = new Thread[thread_num_after];
            _s_group.enumerate(threads_after);
            for (int i = 0; i < thread_num_after; i++) {
                Thread thread_after = threads_after[i];
                // Never stops the runner thread, AWT or Java2D threads, threads whose name
                // contains "Timer", or thread classes from javax packages. enumerate may fill
                // fewer slots than activeCount reported, so entries can be null.
                if (thread_after != null && thread_after != _s_thread && !thread_after.getName().startsWith("AWT-") && !thread_after.getName().equals("Java2D Disposer") && thread_after.getName().indexOf("Timer") < 0 && !thread_after.getClass().getName().startsWith("javax.")) {
                    boolean existed_before = false;
                    for (int j = 0; j < thread_num_before && !existed_before; j++) {
                        if (thread_after == threads_before[j]) {
                            existed_before = true;
                        }
                    }
                    if (!existed_before && thread_after.isAlive()) {
                        // still alive
                        try {
                            thread_after.stop();
                            // Waits at most one second per leftover thread so cleanup cannot block
                            // indefinitely.
                            thread_after.join(1000);
                        } catch (InterruptedException ie) {
                        } catch (SecurityException se) {
                        }
                    }
                }
            }
        }
    }

    public String getTestClassName() {
        return _test_class.getName();
    }

    public String testNameAt(int index) {
        // Index layout: warnings first, then test names. For example, with 1 warning and 3 tests,
        // index 2 maps to _test_names.get(1).
        int num_warnings = _warnings.size();
        if (index < num_warnings) {
            return ((TestCase) _warnings.get(index)).getName();
        } else {
            int new_index = index - num_warnings;
            return (String) _test_names.get(new_index);
        }
    }

    /**
     * Creates all test instances if needed and returns the one at index.
     */
    public Test testAt(int index) {
        // Once this is called, run() uses the prepared instances and no longer reloads per test.
        initTests();
        return (Test) _tests.get(index);
    }

    /**
     * Forces all test names to be enumerated and test cases
     * to be instantiated ASAP.
     * Once this method is called, no memory managment is performed.
     */
    private void initTests() {
        if (_tests != null) {
            return;
        }
        _tests = new Vector(testCount());
        _tests.addAll(_warnings);
        for (Iterator i = _test_names.iterator(); i.hasNext();) {
            String name = (String) i.next();
            // Instances come after the warnings in the same order that testNameAt() and
            // testCount() assume.
            _tests.add(reload(name, true));
        }
    }

    public int testCount() {
        int count = 0;
        count += _test_names.size();
        count += _warnings.size();
        return count;
    }

    public Enumeration tests() {
        initTests();
        return _tests.elements();
    }

    /**
     * Instantiates a test case from the test class as originally loaded.
     */
    private Test load(String name) {
        Object[] args = new Object[] { name };
        try {
            Constructor constructor = _test_class.getConstructor(_S_CTOR_ARGS);
            return (Test) constructor.newInstance(args);
        } catch (NoSuchMethodException e) {
            return makeWarning("Class " + _test_class.getName() + " has no public constructor TestCase(String name)");
        } catch (InstantiationException e) {
            return makeWarning("Cannot instantiate test case: " + name + " (" + e + ")");
        } catch (IllegalAccessException e) {
            return makeWarning("Cannot access test case: " + name + " (" + e + ")");
        } catch (InvocationTargetException e) {
            return makeWarning("Exception in constructor: " + name + " (" + e.getTargetException() + ")");
        }
    }

    private Test reload(String name, boolean force) {
        Object[] args = new Object[] { name };
        try {
            Class reloaded_class = reload(_test_class, force);
            Constructor constructor = reloaded_class.getConstructor(_S_CTOR_ARGS);
            return (Test) constructor.newInstance(args);
        } catch (NoSuchMethodException e) {
            return makeWarning("Class " + _test_class.getName() + " has no public constructor TestCase(String name)");
        } catch (ClassNotFoundException e) {
            return makeWarning("Cannot find test class: " + name + " (" + e + ")");
        } catch (InstantiationException e) {
            return makeWarning("Cannot instantiate test case: " + name + " (" + e + ")");
        } catch (IllegalAccessException e) {
            return makeWarning("Cannot access test case: " + name + " (" + e + ")");
        } catch (InvocationTargetException e) {
            return makeWarning("Exception in constructor: " + name + " (" + e.getTargetException() + ")");
        }
    }

    private Class reload(Class aClass, boolean force) throws ClassNotFoundException {
        TestCaseClassLoader loader = null;
        // With force every call creates a new loader, so each instance built by initTests() gets
        // its own copy of the test class.
        if (force) {
            loader = null;
        } else {
            // Collecting first makes it likely that the weakly held loader from the previous test
            // is gone, so the test gets freshly loaded classes. If the loader survives, it is
            // reused.
            System.gc();
            loader = (TestCaseClassLoader) _loader_ref.get();
        }
        if (loader == null) {
            // Only the first loader works out the path items and exclusions. Every later loader is
            // built from those saved lists.
            if (_pathItems != null && _excluded != null) {
                loader = new TestCaseClassLoader(_pathItems, _excluded);
            } else {
                if (_test_class != null && _tested_class_name != null) {
                    loader = new TestCaseClassLoader(_test_class, _tested_class_name);
                    _pathItems = loader.getPathItems();
                    _excluded = loader.getExcluded();
                } else {
                    loader = new TestCaseClassLoader();
                    _pathItems = loader.getPathItems();
                    _excluded = loader.getExcluded();
                }
            }
            _loader_ref = new WeakReference(loader);
        }
        // Loads by name through the new loader, so the returned class is distinct from _test_class
        // whenever the loader defines it itself.
        return loader.loadClass(aClass.getName(), false);
    }

    /**
     * Adds a principle warning message to <code>_warnings</code> list.
     */
    private void addWarning(final String message) {
        _warnings.add(makeWarning(message));
    }

    /**
     * A problem is reported as a test named "warning" that fails with the message when run, rather
     * than as an exception at construction.
     */
    private static Test makeWarning(final String message) {
        return new TestCase("warning") {

            protected void runTest() {
                fail(message);
            }
        };
    }

    /**
     * Adds the method's name to names if it is a public, no-argument, void
     * method whose name starts with "test" and is not listed yet.
     */
    private static void addPublicTestMethod(Method m, List names) {
        String name = m.getName();
        // Subclass methods are seen before superclass ones, so an overridden test method is listed
        // only once.
        if (names.contains(name)) {
            return;
        }
        Class[] parameters = m.getParameterTypes();
        Class returnType = m.getReturnType();
        if (parameters.length == 0 && name.startsWith("test") && returnType.equals(void.class) && Modifier.isPublic(m.getModifiers())) {
            names.add(name);
        }
    }

    /**
     * A special thread used to run tests.
     * This arrangement was used in order to minimize number of new threads created.
     */
    private static class TestRunnerThread extends Thread {

        /** Synchronization lock for setting test, result and monitor. */
        private Object _lock = new Object();

        /** Holds a monitor used to wait for this instance of TestRunnerThread. */
        private Object _wait = null;

        /** Current test to run. */
        private Test _test = null;

        /** Expected TestResult for this test. */
        private TestResult _result = null;

        /** When true, the thread exits after the current test. */
        public volatile boolean _shouldDie = false;

        /** Number of instances of this class. Used to create unique name */
        private static int _s_count = 0;

        /** Create one instance with unique name */
        TestRunnerThread(ThreadGroup group) {
            super(group, "TestRunner" + _s_count++);
        }

        /** The work run method. */
        public void run() {
            while (true) {
                // take test
                if (_test == null) {
                    synchronized (_lock) {
                        if (_test == null) {
                            try {
                                // wait to have a test
                                _lock.wait();
                            } catch (InterruptedException ie) {
                            }
                        }
                        // Loops back to re-check _test after any wake-up, including one without a
                        // new test.
                        continue;
                    }
                }
                try {
                    // run the test
                    _test.run(_result);
                } catch (StackOverflowError e) {
                    e.printStackTrace();
                }
                // test done, die if shall
                if (_shouldDie) {
                    break;
                }
                // test done
                synchronized (_lock) {
                    _test = null;
                }
                // notify the waiting caller that the test finished
                synchronized (_wait) {
                    _wait.notifyAll();
                }
            }
        }

        /**
         * Runs the test and notify when finishd. 
         * @param test the test to execute.
         * @param result the TestResult of running the test.
         * @param monitor the monitor that indicates test finished.
         */
        public void runTest(Test test, TestResult result, Object monitor) {
            synchronized (_lock) {
                // Test, result and monitor are set together under the lock so the runner never
                // sees a mix of two requests.
                this._test = test;
                this._result = result;
                this._wait = monitor;
                // notify all the waiting for test to run
                _lock.notifyAll();
            }
        }

        /** 
         * Waits to finish a test and notify when done.
         * Has to be called after runTest() method.
         * @param monitor only after the monitor is notify the tests are finished.
         * @param millis number of millisecond to wait.
         */
        public void waitToFinish(long millis, Object monitor) {
            // each test have synchronization monitor that is associated
            // with this runner
            synchronized (monitor) {
                // If the test already finished, waiting on the monitor would last the whole
                // timeout. Checked under the monitor, so a finish after the check is notified.
                synchronized (_lock) {
                    if (_test == null) {
                        return;
                    }
                }
                try {
                    monitor.wait(millis);
                } catch (InterruptedException ie) {
                }
            }
        }

        /**
         * Return true if tests are being run.
         * It may be done asyncronously, while this method is called.
         */
        public boolean isTesting() {
            synchronized (_lock) {
                return _test != null;
            }
        }
    }
}
