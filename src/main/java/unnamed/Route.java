/*
 * One stream topic of CommandRoutes: whether its sink keeps only the latest value (conflate) and
 * the handler that installs or clears the topic's sink.
 */
package unnamed;

public final class Route {
    public final boolean conflate;
    public final SinkSetter handler;

    public Route(boolean conflate, SinkSetter handler) {
        this.conflate = conflate;
        this.handler = handler;
    }
}
