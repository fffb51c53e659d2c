/*
 * A unit of background work with a result, queued through LaneTask on a lane worker or on the
 * main looper, or posted to a service's dispatcher. The one method runs it; LaneTask calls it by
 * the name below, so every task implements that name.
 */
package unnamed;

public interface BoxTask {
    Object startConnectionTest();
}
