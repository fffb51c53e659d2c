/*
 * A coroutine dispatcher as a context element; DnsType's pools are the app's dispatchers.
 */
package unnamed;

public interface DnsOptionsProvider extends ContextElement {
}
