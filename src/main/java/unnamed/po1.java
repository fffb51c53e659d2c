/*
 * The "no value" marker that tasks hand back when they finish without a result; a holds the one
 * instance.
 */
package unnamed;

public final class po1 {
    public static final po1 a = new po1();

    private po1() {
    }

    @Override
    public final String toString() {
        return "kotlin.Unit";
    }
}
