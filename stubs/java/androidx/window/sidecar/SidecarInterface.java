/*
 * Stand-in for androidx.window.sidecar.SidecarInterface, the window sidecar that a device maker
 * supplies with the system image. The app's code only passes it on.
 */
package androidx.window.sidecar;

public interface SidecarInterface {
}
