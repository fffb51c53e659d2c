/*
 * The callback PlatformUtils.postToMain queues on the main thread: it hands the owner the
 * platform's default typeface through setTypeface.
 */
package unnamed;

import android.graphics.Typeface;

public final class SetDefaultTypeface implements Runnable {
    public final PlatformUtils owner;

    public SetDefaultTypeface(PlatformUtils owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.setTypeface(Typeface.DEFAULT);
    }
}
