/*
 * A request to create a platform view: its id and type, its logical size and offset, its layout
 * direction, its display mode and the creation parameters from the UI.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class ViewCreationRequest {
    public final int viewId;
    public final String viewType;
    public final double width;
    public final double height;
    public final double left;
    public final double top;
    public final int direction;
    public final int displayMode;
    public final ByteBuffer params;

    public ViewCreationRequest(int viewId, String viewType, double width, double height, double left, double top,
                               int direction, int displayMode, ByteBuffer params) {
        this.viewId = viewId;
        this.viewType = viewType;
        this.width = width;
        this.height = height;
        this.left = left;
        this.top = top;
        this.direction = direction;
        this.displayMode = displayMode;
        this.params = params;
    }
}
