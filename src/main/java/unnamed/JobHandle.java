/*
 * A running job that work can be tied to.
 */
package unnamed;

public interface JobHandle {
}
