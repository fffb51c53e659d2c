/*
 * What a subscription is told to do: start sharing, or stop.
 */
package unnamed;

public enum SubscriptionCommand {
    START,
    STOP
}
