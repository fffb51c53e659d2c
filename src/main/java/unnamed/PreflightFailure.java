/*
 * Why the Wi-Fi watch cannot start: the system has no connectivity service, or the app may not
 * read Wi-Fi network names (no precise location permission).
 */
package unnamed;

public enum PreflightFailure {
    NO_CONNECTIVITY_SERVICE,
    NO_LOCATION_PERMISSION
}
