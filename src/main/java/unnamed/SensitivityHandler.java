/*
 * Serves the sensitive-content channel: the window's content sensitivity (0 auto, 1 sensitive,
 * 2 not sensitive).
 */
package unnamed;

public interface SensitivityHandler {
    int getContentSensitivity();

    void setContentSensitivity(int sensitivity);
}
