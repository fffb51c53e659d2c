/*
 * Part of the stand-in for the Go core: builds the binding's iterator objects over Java lists, one
 * small class per iterator interface. Every iterator is a fresh walk over its list.
 */
package io.nekohasekai.libbox;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

final class Iterators {
    private Iterators() {
    }

    /** The shared walk; the subclasses add the typed next() of their interface. */
    abstract static class Walk<T> {
        private final List<T> items;
        private int index;

        Walk(Collection<? extends T> items) {
            this.items = items == null ? new ArrayList<>() : new ArrayList<>(items);
        }

        public boolean hasNext() {
            return index < items.size();
        }

        public int len() {
            return items.size();
        }

        T take() {
            // Past the end the walk yields null, the zero value a Go iterator gives.
            return index < items.size() ? items.get(index++) : null;
        }
    }

    static OutboundGroupIterator groups(Collection<OutboundGroup> l) {
        class I extends Walk<OutboundGroup> implements OutboundGroupIterator {
            I() { super(l); }
            public OutboundGroup next() { return take(); }
        }
        return new I();
    }

    static OutboundGroupItemIterator groupItems(Collection<OutboundGroupItem> l) {
        class I extends Walk<OutboundGroupItem> implements OutboundGroupItemIterator {
            I() { super(l); }
            public OutboundGroupItem next() { return take(); }
        }
        return new I();
    }

    static StringIterator strings(Collection<String> l) {
        class I extends Walk<String> implements StringIterator {
            I() { super(l); }
            public String next() { return take(); }
        }
        return new I();
    }

    static ConnectionTestAttrIterator attrs(Collection<ConnectionTestAttr> l) {
        class I extends Walk<ConnectionTestAttr> implements ConnectionTestAttrIterator {
            I() { super(l); }
            public ConnectionTestAttr next() { return take(); }
        }
        return new I();
    }

    static ConnectionTestFindingIterator findings(Collection<ConnectionTestFinding> l) {
        class I extends Walk<ConnectionTestFinding> implements ConnectionTestFindingIterator {
            I() { super(l); }
            public ConnectionTestFinding next() { return take(); }
        }
        return new I();
    }

    static ChainPositionIterator positions(Collection<ChainPosition> l) {
        class I extends Walk<ChainPosition> implements ChainPositionIterator {
            I() { super(l); }
            public ChainPosition next() { return take(); }
        }
        return new I();
    }

    static PoolSlotIterator slots(Collection<PoolSlot> l) {
        class I extends Walk<PoolSlot> implements PoolSlotIterator {
            I() { super(l); }
            public PoolSlot next() { return take(); }
        }
        return new I();
    }

    static HTTPHeaderIterator headers(Collection<HTTPHeader> l) {
        class I extends Walk<HTTPHeader> implements HTTPHeaderIterator {
            I() { super(l); }
            public HTTPHeader next() { return take(); }
        }
        return new I();
    }

    static GetURLRedirectIterator redirects(Collection<GetURLRedirect> l) {
        class I extends Walk<GetURLRedirect> implements GetURLRedirectIterator {
            I() { super(l); }
            public GetURLRedirect next() { return take(); }
        }
        return new I();
    }

    static RuleIterator rules(Collection<Rule> l) {
        class I extends Walk<Rule> implements RuleIterator {
            I() { super(l); }
            public Rule next() { return take(); }
        }
        return new I();
    }

    static LogIterator logs(Collection<LogEntry> l) {
        class I extends Walk<LogEntry> implements LogIterator {
            I() { super(l); }
            public LogEntry next() { return take(); }
        }
        return new I();
    }

    static ConnectionIterator connections(Collection<Connection> l) {
        class I extends Walk<Connection> implements ConnectionIterator {
            I() { super(l); }
            public Connection next() { return take(); }
        }
        return new I();
    }

    static TaildropFileIterator taildropFiles(Collection<TaildropFile> l) {
        class I extends Walk<TaildropFile> implements TaildropFileIterator {
            I() { super(l); }
            public TaildropFile next() { return take(); }
        }
        return new I();
    }

    static TaildropReceivingFileIterator taildropReceiving(Collection<TaildropReceivingFile> l) {
        class I extends Walk<TaildropReceivingFile> implements TaildropReceivingFileIterator {
            I() { super(l); }
            public TaildropReceivingFile next() { return take(); }
        }
        return new I();
    }

    static TailscaleEndpointStatusIterator tailscaleEndpoints(Collection<TailscaleEndpointStatus> l) {
        class I extends Walk<TailscaleEndpointStatus> implements TailscaleEndpointStatusIterator {
            I() { super(l); }
            public TailscaleEndpointStatus next() { return take(); }
        }
        return new I();
    }

    static TailscalePeerIterator tailscalePeers(Collection<TailscalePeer> l) {
        class I extends Walk<TailscalePeer> implements TailscalePeerIterator {
            I() { super(l); }
            public TailscalePeer next() { return take(); }
        }
        return new I();
    }

    static TailscaleUserGroupIterator tailscaleUserGroups(Collection<TailscaleUserGroup> l) {
        class I extends Walk<TailscaleUserGroup> implements TailscaleUserGroupIterator {
            I() { super(l); }
            public TailscaleUserGroup next() { return take(); }
        }
        return new I();
    }

    static OpenConnectEndpointStatusIterator openConnectEndpoints(Collection<OpenConnectEndpointStatus> l) {
        class I extends Walk<OpenConnectEndpointStatus> implements OpenConnectEndpointStatusIterator {
            I() { super(l); }
            public OpenConnectEndpointStatus next() { return take(); }
        }
        return new I();
    }

    static OpenConnectAuthFormFieldIterator formFields(Collection<OpenConnectAuthFormField> l) {
        class I extends Walk<OpenConnectAuthFormField> implements OpenConnectAuthFormFieldIterator {
            I() { super(l); }
            public OpenConnectAuthFormField next() { return take(); }
        }
        return new I();
    }

    static OpenConnectAuthFormChoiceIterator formChoices(Collection<OpenConnectAuthFormChoice> l) {
        class I extends Walk<OpenConnectAuthFormChoice> implements OpenConnectAuthFormChoiceIterator {
            I() { super(l); }
            public OpenConnectAuthFormChoice next() { return take(); }
        }
        return new I();
    }
}
