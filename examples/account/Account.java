package examples.account;

import java.lang.reflect.Member;

import jtest.internal.stubs.JUnitStubs;

/**
 * A small class under test. Its call to System.currentTimeMillis goes through JUnitStubs, as the
 * engine's instrumentation would route it.
 */
public class Account {

    private int _balance;

    public Account(int balance) {
        _balance = balance;
    }

    public void withdraw(int amount) {
        int total = amount + fee(amount);
        if (total > _balance) {
            throw new IllegalArgumentException("insufficient funds");
        }
        _balance -= total;
    }

    private int fee(int amount) {
        return amount / 100 + 1;
    }

    /** The time of the statement. */
    public long statementTime() throws Throwable {
        Member called = System.class.getMethod("currentTimeMillis", new Class[0]);
        Member caller = Account.class.getMethod("statementTime", new Class[0]);
        Object result = JUnitStubs.callStub(called, null, new Object[0], caller);
        if (JUnitStubs.checkNoStubGenerated(result)) {
            return System.currentTimeMillis();
        }
        return ((Long) result).longValue();
    }
}
