/*
 * Second name under which callers reach the Unit singleton; both fields hold Unit.INSTANCE, so a
 * value from either name compares equal by identity.
 */
package unnamed;

public final class UnitValue {
    public static final Unit INSTANCE = Unit.INSTANCE;
    public static final Unit instance = Unit.INSTANCE;
}
