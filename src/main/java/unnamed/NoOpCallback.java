/*
 * Returns fixed answers for every UpdateCallback query and ignores all input, so setEnabled(true)
 * still leaves isEnabled false and configure or setMetered keep no state. process never touches
 * the provider or controller.
 */
package unnamed;

/**
 * Реализация {@link UpdateCallback}, которая ничего не делает: проверки возвращают
 * {@code false}, ожидающего обновления нет, остальные операции — no-op.
 */
public final class NoOpCallback implements UpdateCallback {

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void setEnabled(final boolean enabled) {
    }

    @Override
    public boolean isPending() {
        return false;
    }

    @Override
    public void clear() {
    }

    @Override
    public void setMetered(final boolean isMetered) {
    }

    @Override
    public void configure(final UpdateConfig config) {
    }

    @Override
    public PendingUpdate getPendingUpdate() {
        // Callers must handle null, since this is the only pending update ever reported.
        return null;
    }

    @Override
    public boolean process(final UpdateProvider provider, final UpdateController controller) {
        return false;
    }
}
