/*
 * Keeps a view's background tint in step with the request: setBackgroundTintList records or clears
 * the request in tintInfo and then calls applyBackgroundTint, which pushes a tint onto the current
 * background drawable through TintModeHolder.applyTint.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;

public final class BackgroundTintHelper {
    public final TintModeHolder tintManager;
    public TintInfo appliedTintInfo;
    public final TintedView host;
    public TintInfo defaultTintInfo;
    public int backgroundResId;
    public TintInfo tintInfo;

    public BackgroundTintHelper(TintedView view) {
        this.host = view;
        TintModeHolder holder;
        // The shared TintModeHolder is created on first use under its class lock, so every helper
        // gets the same instance.
        synchronized (TintModeHolder.class) {
            if (TintModeHolder.instance == null) {
                TintModeHolder.initInstance();
            }
            holder = TintModeHolder.instance;
        }
        this.tintManager = holder;
        this.backgroundResId = -1;
    }

    public final void applyBackgroundTint() {
        View view = this.host;
        Drawable bg = view.getBackground();
        // Without a background drawable there is nothing to tint, and no state changes.
        if (bg == null) {
            return;
        }
        if (this.tintInfo != null) {
            // appliedTintInfo is a reused scratch object, reset on every call so list or mode
            // flags from an earlier pass cannot carry over.
            if (this.appliedTintInfo == null) {
                this.appliedTintInfo = new TintInfo();
            }
            TintInfo applied = this.appliedTintInfo;
            applied.tintList = null;
            applied.hasTintList = false;
            applied.tintMode = null;
            applied.hasTintMode = false;
            ColorStateList colors = view.getBackgroundTintList();
            if (colors != null) {
                applied.hasTintList = true;
                applied.tintList = colors;
            }
            PorterDuff.Mode mode = view.getBackgroundTintMode();
            if (mode != null) {
                applied.hasTintMode = true;
                applied.tintMode = mode;
            }
            // When the view reports its own tint list or mode, that tint wins and the stored
            // fallbacks are skipped.
            if (applied.hasTintList || applied.hasTintMode) {
                TintModeHolder.applyTint(bg, applied, view.getDrawableState());
                return;
            }
        }
        // Otherwise defaultTintInfo takes priority over the requested tintInfo; with neither set,
        // the drawable is left alone.
        if (this.defaultTintInfo != null) {
            TintModeHolder.applyTint(bg, this.defaultTintInfo, view.getDrawableState());
        } else if (this.tintInfo != null) {
            TintModeHolder.applyTint(bg, this.tintInfo, view.getDrawableState());
        }
    }

    public final void setBackgroundTintList(ColorStateList colors) {
        if (colors != null) {
            if (this.tintInfo == null) {
                this.tintInfo = new TintInfo();
            }
            TintInfo info = this.tintInfo;
            info.tintList = colors;
            info.hasTintList = true;
        } else {
            // A null list drops the whole request, including any mode held in tintInfo, not only
            // the list.
            this.tintInfo = null;
        }
        applyBackgroundTint();
    }
}
