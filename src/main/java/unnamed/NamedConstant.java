/*
 * Named constants whose toString depends on kind: kinds 0 and 1 print the bare name, kind 3 prints
 * it in angle brackets, and any other kind falls back to Object.toString.
 */
package unnamed;

public final class NamedConstant {
    public static final NamedConstant HINGE;
    public static final NamedConstant FOLD;
    public static final NamedConstant FULL;
    public static final NamedConstant NONE;
    public final int kind;
    public final String name;

    static {
        // NONE and FULL share kind 0, and FOLD and HINGE share kind 1, so all four print plain
        // names such as FOLD.
        NamedConstant none = new NamedConstant("NONE", 0);
        NONE = none;
        NamedConstant full = new NamedConstant("FULL", 0);
        FULL = full;
        NamedConstant fold = new NamedConstant("FOLD", 1);
        FOLD = fold;
        NamedConstant hinge = new NamedConstant("HINGE", 1);
        HINGE = hinge;
    }

    public NamedConstant(String name) {
        // The one-argument constructor fixes kind at 2, so such an instance prints through
        // Object.toString, not by its name.
        this.kind = 2;
        this.name = name;
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 0:
            case 1:
                return this.name;
            case 3:
                return "<" + this.name + ">";
            default:
                return super.toString();
        }
    }

    public NamedConstant(String name, int kind) {
        this.kind = kind;
        this.name = name;
    }
}
