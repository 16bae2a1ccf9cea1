/*
 * Declares a sink for recorded values, each keyed by an instance descriptor string. It has one
 * recordOutcome overload for each primitive type, plus overloads for Object and String, and
 * separate calls for instances, static types, named variables and a status code with its
 * exception.
 */
package jtest.internal.recorder;

public interface IOutcomeRecorder
{ public void
	setTestedNameAndSignature(String name, String signature);  
  

    // RECORDING MODULE METHODS
  public void recordOutcome(String instanceDescriptor, boolean outcome);
  public void recordOutcome(String instanceDescriptor, byte    outcome);
  public void recordOutcome(String instanceDescriptor, char    outcome);
  public void recordOutcome(String instanceDescriptor, short   outcome);
  public void recordOutcome(String instanceDescriptor, int     outcome);
  public void recordOutcome(String instanceDescriptor, long    outcome);
  public void recordOutcome(String instanceDescriptor, float   outcome);
  public void recordOutcome(String instanceDescriptor, double  outcome);
  /**
   * Unlike the primitive and String overloads, this one receives a Class alongside the value.
   */
  public void recordOutcome(String instanceDescriptor, Object  outcome, Class type);
  public void recordOutcome(String instanceDescriptor, String  outcome);
  public void recordInstance(String instanceDescriptor,
			                 Object instance, Class type,
			                 boolean isRoot);
  public void recordStatic(Class type);
  public void recordVariable(String variableName, Object value);

  public void setStatus(int code, Throwable exception);

} // public interface IOutcomeRecorder
