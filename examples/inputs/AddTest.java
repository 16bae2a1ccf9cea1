package examples.inputs;

import jtest.InputsTestCase;
import junit.framework.Test;

/**
 * A data-driven test: one test per row of add.inputs, each calling test(a, b, sum).
 */
public class AddTest extends InputsTestCase {

    public static Test suite() {
        return suite(readPrimitiveInputs("examples/inputs/add.inputs"));
    }

    public void test(int a, int b, int sum) {
        assertEquals(sum, a + b);
    }
}
