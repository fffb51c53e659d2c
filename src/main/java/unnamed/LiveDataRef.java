/*
 * Host side of the camera selector, fallback and resolution strategy channels; the registrar holds
 * their codec and the objects they create.
 */
package unnamed;

public final class LiveDataRef {
    public final ProxyRegistrar registrar;

    public LiveDataRef(ProxyRegistrar registrar) {
        this.registrar = registrar;
    }
}
