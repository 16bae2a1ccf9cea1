/*
 * Checks the temporary values of Repository: each put comes back by name, and clearing removes
 * them. An unset name throws NoSuchValueException with the name as its message, and a later put
 * replaces an earlier one.
 */
package jtest;

import junit.framework.TestCase;

public class RepositoryTest extends TestCase {

    /**
     * The store is static, so without this the values would carry over into the next test.
     */
    protected void tearDown() {
        Repository.clearTemporary();
    }

    public void testTemporaryValuesComeBack() throws NoSuchValueException {
        Repository.putTemporary("count", 5);
        Repository.putTemporary("name", "x");
        Repository.putTemporary("letter", 'c');
        Repository.putTemporary("ratio", 0.5);
        Repository.putTemporary("flag", true);
        assertEquals(5, Repository.getInt("count"));
        assertEquals("x", Repository.getObject(String.class, "name"));
        assertEquals('c', Repository.getChar("letter"));
        assertEquals(0.5, Repository.getDouble("ratio"), 0);
        assertTrue(Repository.getBoolean("flag"));
        // After clearing, a name put earlier counts as never put.
        Repository.clearTemporary();
        try {
            Repository.getInt("count");
            fail();
        } catch (NoSuchValueException expected) {
            assertEquals("count", expected.getMessage());
        }
    }

    public void testUnsetNameThrows() {
        try {
            Repository.getObject(Object.class, "never put");
            fail();
        } catch (NoSuchValueException expected) {
            assertEquals("never put", expected.getMessage());
        }
    }

    public void testLaterPutReplaces() throws NoSuchValueException {
        Repository.putTemporary("count", 5);
        Repository.putTemporary("count", 6);
        // The second put under count replaces the first.
        assertEquals(6, Repository.getInt("count"));
    }
}
