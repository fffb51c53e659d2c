/*
 * Stand-in for android.app.appfunctions.AppFunctionActivityId (newer than SDK 35): an opaque id of
 * the activity an app-function call belongs to. The code only carries it and prints it.
 */
package android.app.appfunctions;

import java.util.Objects;

public final class AppFunctionActivityId {
    private final String id;

    public AppFunctionActivityId(String id) {
        this.id = Objects.requireNonNull(id);
    }

    @Override
    public String toString() {
        return "AppFunctionActivityId(id=" + id + ")";
    }
}
