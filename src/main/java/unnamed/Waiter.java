/*
 * Waits on a holder whose value is handed on once it is there.
 */
package unnamed;

public final class Waiter {
    public final ObjectHolder holder;

    public Waiter(ObjectHolder holder) {
        this.holder = holder;
    }
}
