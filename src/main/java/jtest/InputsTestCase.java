/*
 * Turns rows of argument values into JUnit tests for a subclass: each row becomes one instance
 * whose runTest reflectively calls the subclass's method named test with that row. A subclass's
 * static suite() method calls suite(Object[][]), optionally with rows from readPrimitiveInputs.
 * Both calls find the subclass by reading the current stack trace for the frame that called into
 * this class. The found class, its test method and its parameter types live in static fields,
 * cached per class name. Suite building and input parsing for one class must therefore finish
 * before another class begins, and runTest later reads the cached method.
 */
package jtest;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import junit.framework.AssertionFailedError;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * A TestCase whose inputs are defined outside of the test.
 * Each input row becomes one test that invokes the subclass's
 * method named 'test' with that row as arguments.
 * IT IS NOT THREAD SAFE, since it keeps its state in static fields.
 */
public abstract class InputsTestCase extends TestCase {

    /**
     * Maps from class name to the loaded class and to its method named test; a failed lookup
     * stores null and is not retried.
     */
    private static Map _theClass = new HashMap();
    private static Map _method = new HashMap();
    private static Class _currClass = null;
    private static Class[] _currArgTypes = null;
    private static Method _currMethod = null;
    private static String _currName = null;
    /**
     * Verbose tracing to standard error is on only when the system property vInputsTestCase equals
     * ON.
     */
    private static final boolean _verbose = "ON".equals(System.getProperty("vInputsTestCase"));

    /**
     * Needed because suite0 creates each row's test through the class's no-argument constructor
     * and sets the name afterwards.
     */
    public InputsTestCase() {
        super("");
    }

    public InputsTestCase(String name) {
        super(name);
    }

    private static void initialize() {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        PrintWriter pw = new PrintWriter(buffer);
        // The caller's class is recovered from a printed stack trace rather than passed in, so
        // suite and readPrimitiveInputs must be called directly from the subclass's static suite
        // method.
        new Throwable().printStackTrace(pw);
        pw.close();
        String trace = buffer.toString();
        // The last frame in this file is followed by the caller's frame.
        int from = trace.lastIndexOf("InputsTestCase.java");
        String cn = parseTrace(trace, from);
        verbose("initialize: cn = " + cn);
        initialize(cn);
    }

    private static String parseTrace(String trace, int from) {
        // Takes the text between "at " and ".suite(", e.g. " at
        // examples.inputs.AddTest.suite(AddTest.java:32)" gives examples.inputs.AddTest, as main
        // shows.
        int at = trace.indexOf("at ", from);
        int lp = trace.indexOf(".suite(", at);
        return trace.substring(at + 3, lp);
    }

    public static void main(String[] args) {
        String cn = parseTrace(" at examples.inputs.AddTest.suite(AddTest.java:32)", 0);
        System.out.println("cn = " + cn);
    }

    private static void initialize(String cn) {
        _currName = cn;
        // On a cache hit the class and method are reused without reflection.
        if (_theClass.containsKey(cn)) {
            _currClass = (Class) _theClass.get(cn);
            _currMethod = (Method) _method.get(cn);
            return;
        }
        try {
            _currMethod = null;
            _currClass = null;
            _currClass = Class.forName(cn);
            Method[] methods = _currClass.getDeclaredMethods();
            for (int i = 0; i < methods.length; i++) {
                Method method = methods[i];
                // Only the first method named test that getDeclaredMethods returns is kept;
                // inherited methods are not searched.
                if (method.getName().equals("test")) {
                    _currMethod = method;
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        _theClass.put(cn, _currClass);
        _method.put(cn, _currMethod);
    }

    /**
     * Builds a suite with one test per input row.
     * Errors are printed and yield an empty suite.
     */
    public static final Test suite(Object[][] inputs) {
        // Any throwable, including an unresolvable class, is printed and replaced by an empty
        // suite.
        try {
            return suite0(inputs);
        } catch (Throwable t) {
            t.printStackTrace();
            return new TestSuite();
        }
    }

    private static final Test suite0(Object[][] inputs) {
        verbose("suite: ");
        InputsTestCase test_case;
        initialize();
        TestSuite suite = new TestSuite(_currName);
        if (inputs == null) {
            return suite;
        }
        verbose("   inputs = " + inputs.length);
        for (int i = 0; i < inputs.length; i++) {
            Object[] args = inputs[i];
            try {
                // A row whose instance cannot be created is skipped, but names still use the row
                // position, so if only rows 1 and 3 survive they are named test-1 and test-3.
                test_case = (InputsTestCase) _currClass.newInstance();
            } catch (Exception ex) {
                ex.printStackTrace();
                continue;
            }
            test_case.setName("test-" + (i + 1));
            test_case.setArgs(args);
            suite.addTest(test_case);
        }
        return suite;
    }

    /**
     * Read the inputs file in this format:
     * <pre>
     * Comment lines: lines which start with '#'
     * empty lines: lines which have just white spaces
     * all other lines: a test input
     * </pre>
     * A test input is a sequence of tokens deliemited by white spaces
     * (see java.util.StringTokenizer).
     */
    public static Object[][] readPrimitiveInputs(String path) {
        verbose("readPrimitiveInputs: " + path);
        // An unreadable file prints the exception and returns null, unlike the Reader form, which
        // returns an array even on failure.
        try (FileReader reader = new FileReader(path)) {
            return readPrimitiveInputs(reader);
        } catch (IOException ex) {
            error(ex);
        }
        return null;
    }

    public static Object[][] readPrimitiveInputs(Reader reader) {
        ArrayList list = new ArrayList();
        try {
            // On any failure the rows parsed before it are still returned.
            readPrimitiveInputs0(reader, list);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        int num_inputs = list.size();
        Object[][] inputs = new Object[num_inputs][];
        for (int i = 0; i < num_inputs; i++) {
            inputs[i] = (Object[]) list.get(i);
        }
        return inputs;
    }

    private static void readPrimitiveInputs0(Reader arg_reader, ArrayList list) throws IOException {
        // Without a test method there are no parameter types to convert to, so no rows are read.
        if (!prepareReadPrimitiveInputs()) {
            return;
        }
        BufferedReader reader = new BufferedReader(arg_reader);
        String line;
        while ((line = reader.readLine()) != null) {
            // Only a '#' in the first column marks a comment; an indented '#' line is parsed as
            // input.
            if (line.startsWith("#") || line.trim().length() == 0) {
                continue;
            }
            verbose("inputs line = [" + line + ']');
            list.add(readPrimitiveInput(line));
        }
    }

    private static Object[] readPrimitiveInput(String line) {
        StringTokenizer tokenizer = new StringTokenizer(line);
        Object[] args = new Object[_currArgTypes.length];
        int arg_num = 0;
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            verbose("    token = [" + token + ']');
            // A token beyond the parameter count throws here, outside the conversion try, which
            // ends the whole read with the rows before this line.
            Class cl = _currArgTypes[arg_num];
            // conversion
            try {
                // boolean
                if (cl == Boolean.TYPE) {
                    args[arg_num] = new Boolean(token);
                } // byte
                else if (cl == Byte.TYPE) {
                    args[arg_num] = new Byte(token);
                } // char
                else if (cl == Character.TYPE) {
                    // Takes the second character, so a char is written quoted, e.g. 'x' gives x.
                    args[arg_num] = new Character(token.charAt(1));
                } // short
                else if (cl == Short.TYPE) {
                    args[arg_num] = new Short(token);
                }
                // int
                else if (cl == Integer.TYPE) {
                    args[arg_num] = new Integer(token);
                } // long
                else if (cl == Long.TYPE) {
                    args[arg_num] = new Long(token);
                } // float
                else if (cl == Float.TYPE) {
                    args[arg_num] = new Float(token);
                } // double
                else if (cl == Double.TYPE) {
                    args[arg_num] = new Double(token);
                } else if (cl == String.class) {
                    if (token.equals("null")) {
                        args[arg_num] = null;
                    } else {
                        args[arg_num] = unquote(token);
                    }
                } else {
                    System.err.println("INTERNAL ERROR: " + cl.getName());
                }
            } catch (Exception ex) {
                // A bad token is reported and its slot stays null; parsing continues with the next
                // token.
                errorPI("cannot be converted to " + cl + ": " + token);
            }
            arg_num++;
        }
        // Missing trailing tokens are reported, and those slots are left null.
        if (arg_num < _currArgTypes.length) {
            errorPI("need " + _currArgTypes.length);
        }
        return args;
    }

    private static String unquote(String arg) {
        if (arg == null) {
            return null;
        }
        int len = arg.length();
        if (len < 2) {
            return arg;
        }
        // Only a matching surrounding pair of double quotes is removed: "ab" becomes ab, while a
        // token with only a leading quote stays as is.
        if (arg.charAt(0) == '\"' && arg.charAt(len - 1) == '\"') {
            return arg.substring(1, len - 1);
        }
        return arg;
    }

    private static boolean prepareReadPrimitiveInputs() {
        // Resolves the caller class afresh, which sets _currArgTypes for readPrimitiveInput.
        initialize();
        if (_currMethod == null) {
            return false;
        }
        _currArgTypes = _currMethod.getParameterTypes();
        return true;
    }

    private static void error(Throwable t) {
        t.printStackTrace();
    }

    private static void error(String m) {
        System.err.println("ERROR: " + m);
    }

    private static void errorPI(String m) {
        System.err.println("ERRORPI: " + m);
    }

    private static final void verbose(String m) {
        if (_verbose) {
            System.err.println("vInputsTestCase:" + m);
        }
    }

    InputsTestCase(String name, Object[] args) {
        super(name);
        this._args = args;
    }
    private Object[] _args;

    void setArgs(Object[] args) {
        this._args = args;
    }

    /**
     * Invokes the subclass's 'test' method with this test's inputs.
     * Assertion failures get the inputs appended to their message.
     */
    public final void runTest() throws Throwable {
        // Renders the row for messages, e.g. {3, null} as (3,null).
        StringBuffer buffer = new StringBuffer();
        buffer.append('(');
        for (int i = 0; i < _args.length; i++) {
            if (i > 0) {
                buffer.append(',');
            }
            Object arg = _args[i];
            if (arg == null) {
                buffer.append("null");
            } else {
                buffer.append(arg.toString());
            }
        }
        buffer.append(')');
        String input = buffer.toString();
        if (_verbose) {
            System.out.println("Executing test: " + getName());
            System.out.println("    input = " + input);
        }
        // find the method named "test" of this class
        String cn = getClass().getName();
        // The method comes from the static cache filled when the suite was built, keyed by this
        // instance's runtime class.
        Method method = (Method) _method.get(cn);
        if (method == null) {
            throw new IllegalArgumentException("method test() not defined");
        }
        Throwable assert_ex = null;
        try {
            // Row values are passed as they are; primitive parameters receive the boxed values
            // made by readPrimitiveInput.
            method.invoke(this, _args);
        } catch (InvocationTargetException ex) {
            assert_ex = ex.getTargetException();
            if (_verbose) {
                System.err.print("target exception: ");
                assert_ex.printStackTrace();
            }
        } catch (Throwable t) {
            assert_ex = t;
            if (_verbose) {
                t.printStackTrace();
            }
        }
        // Assertion failures are rebuilt with the input appended, e.g. "expected 4, for input
        // (3,1)", and keep the original stack trace; any other throwable is rethrown unchanged.
        if (assert_ex != null && assert_ex instanceof AssertionFailedError) {
            String message = assert_ex.getMessage();
            if (message != null) {
                message += ", for input " + input;
            } else {
                message = "for input " + input;
            }
            try {
                Throwable patch_ex = new AssertionFailedError(message);
                patch_ex.setStackTrace(assert_ex.getStackTrace());
                assert_ex = patch_ex;
            } catch (Throwable t) {
            }
        }
        if (assert_ex != null) {
            throw assert_ex;
        }
    }
}
