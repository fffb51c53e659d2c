/*
 * Turns an input into a future result, asynchronously (the next step of a future chain).
 */
package unnamed;

public interface CompleterResolver {
    AsyncResult apply(Object input);
}
