/*
 * The successful result of an app function before it goes to the platform: a document whose
 * return-value property holds the serialized result (one value or a list), and the actions to run
 * once the platform response has been built from it (release actions).
 */
package unnamed;

import android.app.appfunctions.ExecuteAppFunctionResponse;
import android.app.appsearch.GenericDocument;

import java.util.ArrayList;
import java.util.List;

public final class AppFunctionResponse {
    private final GenericDocument result;
    private final List<Function1> releaseActions = new ArrayList<>();

    private AppFunctionResponse(GenericDocument result) {
        this.result = result;
    }

    /** A response whose return value is one structured value. */
    public static AppFunctionResponse of(AppFunctionData value) {
        return new AppFunctionResponse(new GenericDocument.Builder<>("", "", "")
                .setPropertyDocument(ExecuteAppFunctionResponse.PROPERTY_RETURN_VALUE, value.document)
                .build());
    }

    /** A response whose return value is a list of structured values. */
    public static AppFunctionResponse ofList(List<AppFunctionData> values) {
        GenericDocument[] documents = new GenericDocument[values.size()];
        for (int i = 0; i < documents.length; i++) {
            documents[i] = values.get(i).document;
        }
        return new AppFunctionResponse(new GenericDocument.Builder<>("", "", "")
                .setPropertyDocument(ExecuteAppFunctionResponse.PROPERTY_RETURN_VALUE, documents)
                .build());
    }

    public synchronized void addReleaseAction(Function1 action) {
        releaseActions.add(action);
    }

    /** Builds the platform response, then runs and drops the release actions. */
    public ExecuteAppFunctionResponse toPlatform() {
        ExecuteAppFunctionResponse response = new ExecuteAppFunctionResponse(result);
        List<Function1> actions;
        synchronized (this) {
            actions = new ArrayList<>(releaseActions);
            releaseActions.clear();
        }
        for (Function1 action : actions) {
            action.invoke(null);
        }
        return response;
    }
}
