/*
 * Immutable holder that groups a service handle with its config and options, all set once in the
 * constructor.
 */
package unnamed;

public final class ServiceBundle {
    public final ServiceHandle first;
    public final ServiceConfig second;
    public final ServiceOptions third;

    public ServiceBundle(ServiceHandle first, ServiceConfig second, ServiceOptions third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
