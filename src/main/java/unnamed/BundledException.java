/*
 * An abstract checked exception carrying an int code, its message and a Bundle of extras; the
 * constructor rejects a null Bundle with NullPointerException.
 */
package unnamed;

import android.os.Bundle;

public abstract class BundledException extends Exception {
    public final int code;
    public final String message;
    public final Bundle extras;

    public BundledException(int code, String message, Bundle extras) {
        super(message);
        extras.getClass();
        this.code = code;
        this.message = message;
        this.extras = extras;
    }
}
