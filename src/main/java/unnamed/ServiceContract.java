/*
 * Combines Startable and Stoppable into one type without adding members.
 */
package unnamed;

public interface ServiceContract extends Startable, Stoppable {
}
