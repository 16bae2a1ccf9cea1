/*
 * A list mock that inherits all of ArrayListMock's array-backed behavior unchanged.
 */
package jtest.mocks.java.util;

public class AbstractListMock extends ArrayListMock{
    public AbstractListMock(Object[] values)
    { super(values);
    }
}
