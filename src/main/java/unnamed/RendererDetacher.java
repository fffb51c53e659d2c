/*
 * Renderer listener that ignores pause; on detach it runs the action, then hands itself to removeListener on
 * the owner's renderer when one is set.
 */
package unnamed;

/** Listener, который выполняет action и сам себя удаляет из рендерера. */
public final class RendererDetacher implements RendererListener {
    public final RendererHolder owner;
    public final Runnable action;

    public RendererDetacher(RendererHolder owner, Runnable action) {
        this.owner = owner;
        this.action = action;
    }

    @Override
    public final void onPause() {}

    @Override
    public final void onDetach() {
        action.run();
        io.flutter.embedding.engine.renderer.FlutterRenderer r = owner.renderer;
        if (r != null) r.removeListener(this);
    }
}
