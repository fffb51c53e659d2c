/*
 * Holds what a pending service call produced: its value (a resource released when it is no longer
 * needed) and the call it answers.
 */
package unnamed;

public final class ResultHolder {
    public volatile Object value;
    public final ServiceCall call;

    public ResultHolder(Object value, ServiceCall call) {
        this.value = value;
        this.call = call;
    }
}
