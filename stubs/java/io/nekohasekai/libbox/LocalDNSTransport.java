/*
 * Stands in for the gomobile binding's LocalDNSTransport: the platform's resolver, which the core
 * hands the lookups of a DNS server of type "local". network is "ip", "ip4" or "ip6"; the answer
 * or the DNS response code goes to the ExchangeContext.
 */
package io.nekohasekai.libbox;

public interface LocalDNSTransport {
    void lookup(ExchangeContext ctx, String network, String domain) throws Exception;
}
