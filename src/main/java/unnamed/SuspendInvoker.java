/*
 * A suspended call that holds a resource until it completes; the resource is released after.
 */
package unnamed;

public class SuspendInvoker {
    public volatile Object resource;
}
