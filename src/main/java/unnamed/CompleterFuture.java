/*
 * Future whose pendingToString() describes it by its completer's tag, read through completerRef;
 * once that reference yields null, the text warns that the future will fail.
 */
package unnamed;

public final class CompleterFuture extends FutureBase {
    public final CompleterHandle completerRef;

    public CompleterFuture(CompleterHandle completerRef) {
        this.completerRef = completerRef;
    }

    @Override
    public final String pendingToString() {
        FutureCompleter futureCompleter = (FutureCompleter) this.completerRef.completer.get();
        if (futureCompleter == null) {
            return "Completer object has been garbage collected, future will fail soon";
        }
        return "tag=[" + futureCompleter.tag + "]";
    }
}
