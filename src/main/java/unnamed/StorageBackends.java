/*
 * Opens the storage a VersionedStore keeps its values in: the app's private "versioned_store"
 * preferences file.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public final class StorageBackends {
    public static SharedPreferences open(Context context) {
        return context.getSharedPreferences("versioned_store", Context.MODE_PRIVATE);
    }
}
