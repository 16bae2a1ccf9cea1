/*
 * A list mock that behaves exactly like ArrayListMock over the given values.
 */
package jtest.mocks.java.util;

public class ListMock extends ArrayListMock{
    public ListMock(Object[] values)
    { super(values);
    }
}
