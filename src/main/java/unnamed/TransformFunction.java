/*
 * Three single-argument functions share one class and are selected by kind through the constants.
 * Kind 0 turns a File into its canonical absolute path. Kind 1 formats a map entry as an indented
 * "label = value" line. Any other kind returns the empty list. An IOException from path resolution
 * is rethrown unchecked, so invoke needs no throws clause.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public final class TransformFunction extends ArityLambda implements SkippedListCallback {

    public static final TransformFunction CANONICAL_PATH = new TransformFunction(1, 0);
    public static final TransformFunction CONTEXT_CHECK = new TransformFunction(1, 2);
    public static final TransformFunction MAP_ENTRY_FORMATTER = new TransformFunction(1, 1);
    public final int kind;

    public TransformFunction(int arity, int kind) {
        super(arity);
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        Object obj2;
        switch (this.kind) {
            case 0:
                String absolutePath;
                try {
                    // getCanonicalFile resolves relative segments and links through the file
                    // system, which is why it can throw.
                    absolutePath = ((File) obj).getCanonicalFile().getAbsolutePath();
                } catch (IOException e) {
                    throw rethrow(e);
                }
                return new CanonicalPath(absolutePath);
            case 1:
                Map.Entry entry = (Map.Entry) obj;
                Object value = entry.getValue();
                // Byte arrays are joined with comma separators instead of printing the array
                // identity that String.valueOf would give.
                if (value instanceof byte[]) {
                    obj2 = ArrayCopyUtils.joinToString((byte[]) value, ", ", null, 56);
                } else {
                    obj2 = String.valueOf(entry.getValue());
                }
                // A key labelled size with value 3 gives "  size = 3". The key must be a FormatKey
                // or the cast throws.
                return "  " + ((FormatKey) entry.getKey()).label + " = " + obj2;
            default:
                return EmptyList.INSTANCE;
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original checked exception propagates unchanged. The
        // RuntimeException return type only lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}
