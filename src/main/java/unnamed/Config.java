/*
 * Joins Scope and ChannelAccess, and shares one ConfigDefaults instance as DEFAULT.
 */
package unnamed;

public interface Config extends Scope, ChannelAccess {
    public static final ConfigDefaults DEFAULT = ConfigDefaults.INSTANCE;
}
