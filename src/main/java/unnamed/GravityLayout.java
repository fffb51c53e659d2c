/*
 * A ViewGroup that positions each child inside its bounds using the gravity and x/y offsets of the
 * child's WindowManager.LayoutParams. Children are measured first and then placed by
 * Gravity.apply.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public final class GravityLayout extends ViewGroup {
    public final Rect parentRect;
    public final Rect resultRect;

    public GravityLayout(Context context) {
        super(context);
        this.parentRect = new Rect();
        this.resultRect = new Rect();
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            View childAt = getChildAt(i);
            // Every child must carry WindowManager.LayoutParams, otherwise this cast throws
            // ClassCastException.
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) childAt.getLayoutParams();
            this.parentRect.set(left, top, right, bottom);
            // Gravity.apply writes the child's rectangle into resultRect. The two Rect fields are
            // reused on every pass instead of being allocated per child.
            Gravity.apply(layoutParams.gravity, childAt.getMeasuredWidth(), childAt.getMeasuredHeight(), this.parentRect, layoutParams.x, layoutParams.y, this.resultRect);
            Rect rect = this.resultRect;
            childAt.layout(rect.left, rect.top, rect.right, rect.bottom);
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            // Integer.MIN_VALUE is the AT_MOST mode, so each child may take up to the parent's
            // width and height but need not fill them.
            getChildAt(i).measure(View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(widthMeasureSpec), Integer.MIN_VALUE), View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(heightMeasureSpec), Integer.MIN_VALUE));
        }
        // The children's sizes do not affect this view's own measured size, which comes from the
        // superclass defaults.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
