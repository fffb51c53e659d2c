/*
 * Binder interface marker; its descriptor swaps each '$' for '.' at class load.
 */
package unnamed;

import android.os.IInterface;

public interface NotificationSideChannel extends IInterface {

    String DESCRIPTOR = "android$support$v4$app$INotificationSideChannel".replace('$', '.');
}
