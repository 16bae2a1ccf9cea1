package cases;

import jtest.InputsTestCase;
import junit.framework.Test;

/** Tests for InputsTestCase whose inputs file is missing. */
public class NoInputs extends InputsTestCase {

    public static Test suite() {
        return suite(readPrimitiveInputs("src/test/data/missing.inputs"));
    }

    public void test(int a) {
    }
}
