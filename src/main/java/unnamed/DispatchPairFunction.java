/*
 * A two-argument function whose behaviour is selected by kind. Its cases fall into four groups:
 * logging failures and status lines, acting as fold steps over coroutine context elements,
 * forwarding editor cursor moves to SelectionMovement, and building span or snippet results. Most
 * cases ignore or only cast the second argument, and casts fail with ClassCastException when the
 * caller pairs a kind with the wrong types.
 */
package unnamed;

import android.util.Log;

import io.github.rosemoe.sora.lang.completion.snippet.PlaceholderItem;
import io.github.rosemoe.sora.lang.styling.span.internal.SpanImpl;
import io.github.rosemoe.sora.text.CharPosition;
import io.github.rosemoe.sora.widget.CodeEditor;
import io.github.rosemoe.sora.widget.SelectionMovement;
import io.github.rosemoe.sora.widget.snippet.SnippetController;
import kotlin.Unit;

public final class DispatchPairFunction implements PairFunction {
    public final int kind;

    /**
     * The StatusViewModel argument is not stored. This constructor only selects kind 1.
     */
    public DispatchPairFunction(StatusViewModel statusViewModel) {
        this.kind = 1;
    }

    public DispatchPairFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object obj, Object obj2) {
        Unit unit = Unit.INSTANCE;
        Object value;
        switch (this.kind) {
            case 0: {
                String message = (String) obj;
                Throwable error = (Throwable) obj2;
                message.getClass();
                error.getClass();
                // Logs at error level with the throwable's stack trace. Case 3 instead logs a
                // warning with only the throwable's message.
                Log.e("BoxService", "[power §732] " + message + " failed", error);
                return unit;
            }
            case 1: {
                String message = (String) obj;
                // A null flag fails when it is unboxed.
                boolean warn = (Boolean) obj2;
                message.getClass();
                if (warn) {
                    Log.w("BoxService", message);
                } else {
                    Log.i("BoxService", message);
                }
                // The same line is also appended to the view model's log with a WARN or INFO
                // prefix that matches the log level.
                StatusViewModel.appendLog((warn ? "WARN" : "INFO") + " " + message);
                return unit;
            }
            case 2: {
                String prefix = (String) obj;
                ContextElement element = (ContextElement) obj2;
                prefix.getClass();
                element.getClass();
                // Joins element strings as a fold. An empty accumulator returns the element alone,
                // so no leading ", " appears.
                return prefix.length() == 0 ? element.toString() : prefix + ", " + element;
            }
            case 3: {
                String message = (String) obj;
                Throwable error = (Throwable) obj2;
                message.getClass();
                error.getClass();
                Log.w("BoxCommandClient", "[cc §732] " + message + " failed: " + error.getMessage());
                return unit;
            }
            case 4: {
                CoroutineContext context = (CoroutineContext) obj;
                ContextElement element = (ContextElement) obj2;
                CoroutineContext result = element;
                context.getClass();
                result.getClass();
                // This fold step removes the element's key from the accumulated context. If
                // nothing is left, the element is the result. Otherwise any interceptor is taken
                // out of the remainder and placed as the outer first argument of the pair,
                // wrapping the element and whatever else remains.
                CoroutineContext remaining = context.minusKey(element.getKey());
                NoElementContext empty = NoElementContext.EMPTY;
                if (remaining != empty) {
                    Emitter interceptorKey = Emitter.INTERCEPTOR_KEY;
                    Interceptor interceptor = (Interceptor) remaining.get(interceptorKey);
                    if (interceptor == null) {
                        result = new ContextPair(element, remaining);
                    } else {
                        CoroutineContext rest = remaining.minusKey(interceptorKey);
                        if (rest == empty) {
                            result = new ContextPair(interceptor, result);
                        } else {
                            result = new ContextPair(interceptor, new ContextPair(element, rest));
                        }
                    }
                }
                return result;
            }
            case 5:
                return ((CoroutineContext) obj).plus((ContextElement) obj2);
            case 6:
                return ((CoroutineContext) obj).plus((ContextElement) obj2);
            case 7: {
                Boolean flag = (Boolean) obj;
                value = flag;
                // Unboxing makes a null flag throw before it is returned.
                flag.booleanValue();
                break;
            }
            case 8: {
                int count = (Integer) obj;
                ContextElement element = (ContextElement) obj2;
                // A counting fold: each element adds one to the running total.
                return count + 1;
            }
            case 9:
                return SelectionMovement.up((CodeEditor) obj, (CharPosition) obj2);
            case 10:
                return SelectionMovement.down((CodeEditor) obj, (CharPosition) obj2);
            case 11:
                return SelectionMovement.left((CodeEditor) obj, (CharPosition) obj2);
            case 12:
                return SelectionMovement.right((CodeEditor) obj, (CharPosition) obj2);
            case 13:
                return SelectionMovement.lineStart((CodeEditor) obj, (CharPosition) obj2);
            case 14:
                return SelectionMovement.lineEnd((CodeEditor) obj, (CharPosition) obj2);
            case 15:
                return SelectionMovement.pageUp((CodeEditor) obj, (CharPosition) obj2);
            case 16:
                return SelectionMovement.pageDown((CodeEditor) obj, (CharPosition) obj2);
            case 17:
                return SelectionMovement.pageTop((CodeEditor) obj, (CharPosition) obj2);
            case 18:
                return SelectionMovement.pageBottom((CodeEditor) obj, (CharPosition) obj2);
            case 19:
                return SelectionMovement.textStart((CodeEditor) obj, (CharPosition) obj2);
            case 20:
                return SelectionMovement.textEnd((CodeEditor) obj, (CharPosition) obj2);
            case 21:
                return SelectionMovement.nextWordBoundary((CodeEditor) obj, (CharPosition) obj2);
            case 22:
                return SelectionMovement.previousWordBoundary((CodeEditor) obj, (CharPosition) obj2);
            case 23:
                return SnippetController.comparePlaceholders((PlaceholderItem) obj, (PlaceholderItem) obj2);
            case 24:
                // The first argument supplies the int and the second the long for the new
                // SpanImpl.
                return new SpanImpl(((Integer) obj).intValue(), ((Long) obj2).longValue());
            case 25: {
                ContextElement element = (ContextElement) obj2;
                return obj;
            }
            case 26:
                if (obj == null) {
                    ContextElement element = (ContextElement) obj2;
                } else {
                    // Only a non-null first argument is reported. Both paths return null.
                    Failures.report();
                }
                return null;
            default:
                value = (Payload) obj;
                break;
        }
        // The cases that reach this point still require the second argument to be a
        // ContextElement.
        ContextElement element = (ContextElement) obj2;
        return value;
    }
}
