/*
 * Three tests run under a 500 ms timeout: testSlow sleeps 10000 ms, well past it, testLeavesThread
 * starts a thread that loops forever, and testQuick passes at once.
 */
package cases;

import jtest.IndependentTestSuite;
import junit.framework.Test;
import junit.framework.TestCase;

/** Tests for IndependentTestSuite with a timeout: one runs past it, one leaves a thread running. */
public class TimedCases extends TestCase {

    public TimedCases(String name) {
        super(name);
    }

    public static Test suite() {
        return new IndependentTestSuite(TimedCases.class, 500);
    }

    public void testSlow() throws InterruptedException {
        Thread.sleep(10000);
    }

    public void testLeavesThread() {
        new Thread("left running") {
            public void run() {
                while (true) {
                    try {
                        // An interrupt is caught and the loop continues, so interrupting does not
                        // end this thread.
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }.start();
    }

    public void testQuick() {
    }
}
