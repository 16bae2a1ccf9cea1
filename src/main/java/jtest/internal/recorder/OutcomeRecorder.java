package jtest.internal.recorder;

import java.util.HashMap;
import java.util.Map;

import junit.framework.Test;

/**
 * Static dispatcher keyed by Test. startTest binds a recorder, each record call looks it up, and
 * endTest unbinds it. The private constructor prevents instances and subclasses.
 */
public abstract class OutcomeRecorder
{ private OutcomeRecorder() {}

  /**
   * A plain HashMap with no locking, so start, end and record calls must not run concurrently.
   * Keys depend on the Test's equals and hashCode.
   */
  private static Map /* Test -> IOutcomeRecorder */ _s_testMap = new HashMap();

  public static void setTestedNameAndSignature(Test test, String name, String signature)
  { IOutcomeRecorder recorder = (IOutcomeRecorder)_s_testMap.get(test);
    // If recorder is null, it probably is because we lost a startTest or endTest()
    if (recorder != null) {
      recorder.setTestedNameAndSignature(name, signature);
    }
  }

  // RECORDING MODULE METHODS
  public static void recordOutcome(Test test, String instanceDescriptor, boolean outcome, Class type)
  { IOutcomeRecorder recorder = (IOutcomeRecorder)_s_testMap.get(test);
    // If recorder is null, it probably is because we lost a startTest or endTest()
    if (recorder != null) {
      recorder.recordOutcome(instanceDescriptor, outcome);
    }
  }

  public static void recordOutcome(Test test, String instanceDescriptor, byte outcome, Class type)
  { IOutcomeRecorder recorder = (IOutcomeRecorder)_s_testMap.get(test);
    // If recorder is null, it probably is because we lost a startTest or endTest()
    if (recorder != null) {
      recorder.recordOutcome(instanceDescriptor, outcome);
    }
  }

  public static void recordOutcome(Test test, String instanceDescriptor, char outcome, Class type)
  { IOutcomeRecorder recorder = (IOutcomeRecorder)_s_testMap.get(test);
    // If recorder is null, it probably is because we lost a startTest or endTest()
    if (recorder != null) {
      recorder.recordOutcome(instanceDescriptor, outcome);
    }
  }

  public static void recordOutcome(Test test, String instanceDescriptor, short outcome, Class type)
  { IOutcomeRecorder recorder = (IOutcomeRecorder)_s_testMap.get(test);
    // If recorder is null, it probably is because we lost a startTest or endTest()
    if (recorder != null) {
      recorder.recordOutcome(instanceDescriptor, outcome);
    }
  }

  public static void recordOutcome(Test test, String instanceDescriptor, int outcome, Class type)
  { IOutcomeRecorder recorder = (IOutcomeRecorder)_s_testMap.get(test);
    // If recorder is null, it probably is because we lost a startTest or endTest()
    if (recorder != null) {
      recorder.recordOutcome(instanceDescriptor, outcome);
    }
  }

  public static void recordOutcome(Test test, String instanceDescriptor, long outcome, Class type)
  { IOutcomeRecorder recorder = (IOutcomeRecorder)_s_testMap.get(test);
    // If recorder is null, it probably is because we lost a startTest or endTest()
    if (recorder != null) {
      recorder.recordOutcome(instanceDescriptor, outcome);
    }
  }

  public static void recordOutcome(Test test, String instanceDescriptor, float outcome, Class type)
  { IOutcomeRecorder recorder = (IOutcomeRecorder)_s_testMap.get(test);
    // If recorder is null, it probably is because we lost a startTest or endTest()
    if (recorder != null) {
      recorder.recordOutcome(instanceDescriptor, outcome);
    }
  }

  public static void recordOutcome(Test test, String instanceDescriptor, double outcome, Class type)
  { IOutcomeRecorder recorder = (IOutcomeRecorder)_s_testMap.get(test);
    // If recorder is null, it probably is because we lost a startTest or endTest()
    if (recorder != null) {
      recorder.recordOutcome(instanceDescriptor, outcome);
    }
  }

  /**
   * The only overload that forwards type to the recorder.
   */
  public static void recordOutcome(Test test, String instanceDescriptor, Object outcome, Class type)
  { IOutcomeRecorder recorder = (IOutcomeRecorder)_s_testMap.get(test);
    // If recorder is null, it probably is because we lost a startTest or endTest()
    if (recorder != null) {
      recorder.recordOutcome(instanceDescriptor, outcome, type);
    }
  }

  /**
   * type here is a String and is dropped. A call passing a String outcome with a Class type
   * resolves to the Object overload instead, so the type travels there.
   */
  public static void recordOutcome(Test test, String instanceDescriptor, String outcome, String type)
  { IOutcomeRecorder recorder = (IOutcomeRecorder)_s_testMap.get(test);
    // If recorder is null, it probably is because we lost a startTest or endTest()
    if (recorder != null) {
      recorder.recordOutcome(instanceDescriptor, outcome);
    }
  }

  public static void recordInstance(Test test, String instanceDescriptor,
                Object instance, Class type,
                boolean isRoot)
  { IOutcomeRecorder recorder = (IOutcomeRecorder)_s_testMap.get(test);
    // If recorder is null, it probably is because we lost a startTest or endTest()
    if (recorder != null) {
      recorder.recordInstance(instanceDescriptor, instance, type, isRoot);
    }
  }

  public static void recordStatic(Test test, Class type)
  { IOutcomeRecorder recorder = (IOutcomeRecorder)_s_testMap.get(test);
    // If recorder is null, it probably is because we lost a startTest or endTest()
    if (recorder != null) {
      recorder.recordStatic(type);
    }
  }

  public static void recordVariable(Test test, String variableName, Object value)
  { IOutcomeRecorder recorder = (IOutcomeRecorder)_s_testMap.get(test);
    // If recorder is null, it probably is because we lost a startTest or endTest()
    if (recorder != null) {
      recorder.recordVariable(variableName, value);
    }
  }

  /**
   * Named setError, but the code and exception pass to setStatus unchanged.
   */
  public static void setError(Test test, int code, Throwable exception)
  { IOutcomeRecorder recorder = (IOutcomeRecorder)_s_testMap.get(test);
    // If recorder is null, it probably is because we lost a startTest or endTest()
    if (recorder != null) {
      recorder.setStatus(code, exception);
    }
  }

  /**
   * Starting an equal Test again replaces the earlier recorder without notice.
   */
  public static void startTest(Test test, IOutcomeRecorder recorder) {
    _s_testMap.put(test, recorder);
  }

  public static IOutcomeRecorder endTest(Test test) {
    // Null if the test was never started or has already ended. After this, record calls for the
    // test are dropped.
    return (IOutcomeRecorder)_s_testMap.remove(test);
  }

} // public abstract class OutcomeRecorder
