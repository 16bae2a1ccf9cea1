package jtest;

/**
 * Thrown by repository Get items operations, if a given reference
 * has no assigned value.
 */

public class NoSuchValueException extends Exception {

    /**
     * Constructs a NoSuchValueException with null
     * as its error message string.
     */
    public NoSuchValueException() {
        // This is a checked Exception, so callers of every Repository getter must catch or declare
        // it; here the message stays null.
        super();
    }

    /**
     * Constructs a NoSuchValueException, saving a reference
     * to the error message string for later retrieval by the
     * getMessage method.
     *
     * @param   s   the detail message.
     */
    public NoSuchValueException(String s) {
        super(s);
    }
}
