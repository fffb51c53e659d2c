/*
 * Keeps listeners and tells each of them when the state it watches changes.
 */
package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChangeNotifier {
    public final List<Runnable> listeners = new CopyOnWriteArrayList<>();

    public void notifyChanged() {
        for (Runnable listener : listeners) {
            listener.run();
        }
    }
}
