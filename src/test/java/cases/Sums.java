/*
 * Each row supplies two ints, their sum, a text and a letter; the test records the text and letter
 * in seen, then checks the sum.
 */
package cases;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jtest.InputsTestCase;
import junit.framework.Test;

/** Tests for InputsTestCase: one test per row of sums.inputs. */
public class Sums extends InputsTestCase {

    public static List seen = new ArrayList();

    public static Test suite() {
        return suite(readPrimitiveInputs("src/test/data/sums.inputs"));
    }

    public void test(int a, int b, int sum, String text, char letter) {
        seen.add(Arrays.asList(new Object[] { text, new Character(letter) }));
        assertEquals(sum, a + b);
    }
}
