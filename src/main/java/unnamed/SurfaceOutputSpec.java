/*
 * Output spec whose future either wraps a given Surface (kind 0, with the caller's format) or is
 * the mi1 request's own future h (kind 1, format fixed at 34).
 */
package unnamed;

import android.util.Size;
import android.view.Surface;

public final class SurfaceOutputSpec extends OutputSpec {
    public final int kind;
    public final Object source;

    public SurfaceOutputSpec(mi1 request, Size size) {
        super(34, size);
        this.kind = 1;
        this.source = request;
    }

    @Override
    public final qq0 getFuture() {
        switch (this.kind) {
            case 0:
                return CacheDb.wrapSurface((Surface) this.source);
            default:
                return ((mi1) this.source).h;
        }
    }

    public SurfaceOutputSpec(Surface surface, Size size, int i) {
        super(i, size);
        this.kind = 0;
        this.source = surface;
    }
}
