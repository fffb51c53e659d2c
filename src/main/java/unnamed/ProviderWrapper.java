/*
 * Resolves a SessionHandle from the provider held by a RequestHolder, passing both the provider
 * and its result through PlatformUtils.checkNotNullReturn.
 */
package unnamed;

public final class ProviderWrapper {
    public final ProviderWrapper self;
    public final RequestHolder source;

    public ProviderWrapper(final RequestHolder source) {
        // self always refers to this same instance.
        this.self = this;
        this.source = source;
    }

    public final SessionHandle resolveSession() {
        // The provider field must hold a SessionProvider, otherwise the cast throws
        // ClassCastException.
        SessionProvider provider = (SessionProvider) this.source.provider;
        PlatformUtils.checkNotNullReturn(provider);
        SessionHandle resolved = provider.get();
        PlatformUtils.checkNotNullReturn(resolved);
        return resolved;
    }
}
