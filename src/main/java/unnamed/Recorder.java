/*
 * Host side of the Recorder channels; the registrar holds their codec and the recorder settings
 * and pending recordings they create.
 */
package unnamed;

public final class Recorder {
    public final ProxyRegistrar registrar;

    public Recorder(ProxyRegistrar registrar) {
        this.registrar = registrar;
    }
}
