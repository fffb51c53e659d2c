/*
 * The camera components of the factory adapter: a is the lazy camera pipe (LazyValue), d the component provider (qo), e the settings (ek).
 */
package unnamed;

public class kb {
    public Object a;
    public Object d;
    public Object e;
}
