/*
 * Where the list of fixes backported to this device's build comes from (the system property
 * "ro.build.backported_fixes.alias_bitset.long_list"), as FeatureSupplier(15) reads it.
 */
package unnamed;

public final class BackportedFixesSource {
}
