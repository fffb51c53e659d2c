/*
 * Four-valued status, with Unknown as the first constant (ordinal 0).
 */
package unnamed;

public enum FixStatus {
    Unknown,
    Fixed,
    NotApplicable,
    NotFixed;

    private FixStatus() {
    }
}
