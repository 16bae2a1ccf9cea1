package jtest;

/**
 * The class of Stubs.NO_STUB_GENERATED, the value that tells that no stub answered a call.
 */
public class NoStubGenerated {

}
