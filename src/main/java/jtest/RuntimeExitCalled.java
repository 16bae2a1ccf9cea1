/*
 * Empty marker error; as a ThreadDeath subclass, it escapes catch blocks for Exception.
 */
package jtest;

public class RuntimeExitCalled extends ThreadDeath {

}
