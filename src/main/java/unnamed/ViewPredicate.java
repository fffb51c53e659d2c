/*
 * Single test on an Android View, returning true when the view matches; with one abstract method a
 * lambda can implement it.
 */
package unnamed;

import android.view.View;

public interface ViewPredicate {
    boolean test(View view);
}
