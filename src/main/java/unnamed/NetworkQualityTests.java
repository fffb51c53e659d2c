/*
 * Stops the running network-quality test (BoxService.networkQualityTest), if any: its caller gets
 * a cancelled outcome and closes the core's session.
 */
package unnamed;

public final class NetworkQualityTests {
    private NetworkQualityTests() {
    }

    public static void stop() {
        NetworkQualityBridge.stop();
    }
}
