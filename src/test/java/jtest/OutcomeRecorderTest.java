/*
 * Checks that OutcomeRecorder calls made for a test reach the recorder registered by startTest,
 * and only between startTest and endTest and only for that test.
 */
package jtest;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jtest.internal.recorder.IOutcomeRecorder;
import jtest.internal.recorder.OutcomeRecorder;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class OutcomeRecorderTest extends TestCase {

    public void testCallsReachTheRecorderOfTheirTest() {
        final List calls = new ArrayList();
        // A proxy recorder that logs each call as its method name followed by its arguments.
        IOutcomeRecorder recorder = (IOutcomeRecorder) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { IOutcomeRecorder.class }, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                calls.add(method.getName() + Arrays.asList(args));
                return null;
            }
        });
        OutcomeRecorder.startTest(this, recorder);
        OutcomeRecorder.setTestedNameAndSignature(this, "add", "(II)I");
        OutcomeRecorder.recordOutcome(this, "sum", 5, int.class);
        OutcomeRecorder.recordOutcome(this, "list", (Object) "v", String.class);
        OutcomeRecorder.recordOutcome(this, "text", "v", "java.lang.String");
        OutcomeRecorder.recordStatic(this, String.class);
        OutcomeRecorder.recordVariable(this, "x", "y");
        // setError reaches the recorder as setStatus.
        OutcomeRecorder.setError(this, 2, null);
        // Made for another test, so it is not logged.
        OutcomeRecorder.recordOutcome(new TestSuite(), "other", true, boolean.class);
        assertSame(recorder, OutcomeRecorder.endTest(this));
        // After endTest the test has no recorder, so this call is not logged.
        OutcomeRecorder.recordOutcome(this, "late", 1L, long.class);
        // The int and String-typed outcomes arrive without a type, while the Object outcome keeps
        // its class.
        assertEquals(Arrays.asList(new String[] {
            "setTestedNameAndSignature[add, (II)I]",
            "recordOutcome[sum, 5]",
            "recordOutcome[list, v, class java.lang.String]",
            "recordOutcome[text, v]",
            "recordStatic[class java.lang.String]",
            "recordVariable[x, y]",
            "setStatus[2, null]" }), calls);
        // A second endTest finds no recorder.
        assertNull(OutcomeRecorder.endTest(this));
    }
}
