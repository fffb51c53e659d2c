/*
 * A request to create a platform view: its id and type, its logical size and offset, its layout
 * direction, its display mode and the creation parameters from the UI.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class ViewCreationRequest {
    public final int viewId;
    public final String viewType;
    public final int direction;

    public ViewCreationRequest(int viewId, String viewType, double width, double height, double left, double top,
                               int direction, int displayMode, ByteBuffer params) {
        this.viewId = viewId;
        this.viewType = viewType;
        this.direction = direction;
    }
}
