/*
 * Builds a tree of scalar, sequence and mapping nodes from an event stream, one root per call to
 * next. composeNode recurses through collections and takes the enclosing node as an argument, so
 * it can mark a node that an alias reaches while that node is still being composed. Anchors map to
 * their nodes for the current root only, and aliases to non-scalar nodes are capped. The two
 * ScopeTrackers are collected and consumed at fixed points around each event, so keep the order of
 * those calls when changing how events are handled.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

public final class Composer implements Iterator<Node> {
    public final EventStream events;
    public final TagResolver resolver;
    /**
     * Maps each anchor token to the node it was bound to; it is cleared after each root, so an
     * alias cannot reach a node from an earlier root.
     */
    public final HashMap<Token, Node> anchors;
    /**
     * Holds the nodes whose children are being composed at the moment; an alias that lands on one
     * of them forms a cycle.
     */
    public final HashSet<Node> pendingAnchors;
    public final ScopeTracker flowTracker;
    public final ScopeTracker blockTracker;
    /**
     * Counts aliases to non-scalar nodes in the current root; next resets it to zero.
     */
    public int aliasCount;

    public Composer(ComposerContext context, EventStream events) {
        this.aliasCount = 0;
        this.events = events;
        this.resolver = (TagResolver) context.settings.tagResolver;
        this.anchors = new HashMap<>();
        this.pendingAnchors = new HashSet<>();
        this.flowTracker = new ScopeTracker(events, new int[]{1, 2});
        this.blockTracker = new ScopeTracker(events, new int[]{3});
    }

    /**
     * Composes one node from the next events and returns it; the argument is the enclosing
     * collection node, or empty for a root.
     */
    public final Node composeNode(Optional<Node> optional) {
        this.flowTracker.collect();
        // the parent stays in the set while its children are composed
        optional.ifPresent(this.pendingAnchors::add);
        Node node;
        if (this.events.check(1)) {
            AliasEvent aliasEvent = (AliasEvent) this.events.next();
            Token whereAlias = aliasEvent.alias;
            if (!this.anchors.containsKey(whereAlias)) {
                throw new ComposerException("", Optional.empty(), "found undefined alias " + whereAlias, aliasEvent.start, null);
            }
            Node value = this.anchors.get(whereAlias);
            // Scalar aliases are never counted, because && stops before the increment; the 51st
            // alias to a sequence or mapping throws.
            if (value.getNodeType() != 1 && ++this.aliasCount > 50) {
                throw new AliasLimitException("Number of aliases for non-scalar nodes exceeds the specified max=50");
            } else {
                // remove returns true only while the target is an ancestor still in the pending
                // set, so only then is the node flagged recursive.
                if (this.pendingAnchors.remove(value)) {
                    value.recursive = true;
                }

                this.flowTracker.consume();
                this.blockTracker.collect();
                this.blockTracker.consume();
                // The alias yields the very node object of its anchor, so the tree can share
                // nodes.
                node = value;
            }
        } else {
            // The anchor is read by peeking before the event is taken, since every non-alias event
            // here is cast to NodeEvent.
            Optional<Token> anchor = ((NodeEvent) this.events.peek()).anchor;
            if (this.events.check(7)) {
                this.flowTracker.consume();
                ScalarEvent scalarEvent = (ScalarEvent) this.events.next();
                Optional<String> tag = scalarEvent.tag;
                String text = scalarEvent.value;
                Tag nodeTag;
                // An explicit tag other than the lone "!" is used as written; a missing tag or "!"
                // goes to the resolver, which decides from the text and the plain flag.
                if (tag.isPresent() && !tag.get().equals("!")) {
                    nodeTag = new Tag(tag.get());
                } else {
                    Boolean plain = scalarEvent.implicit.plain;
                    nodeTag = this.resolver.resolve(text, plain);
                }

                node = new ScalarNode(nodeTag, text, scalarEvent.style, scalarEvent.start);
                anchor.ifPresent(new AnchorBinder(1, this, node));
                this.blockTracker.collect();
                this.blockTracker.consume();
            } else if (this.events.check(9)) {
                SequenceNode2 sequenceStart = (SequenceNode2) this.events.next();
                Optional<String> sequenceTag = sequenceStart.tag;
                int seqFlowStyle = sequenceStart.flowStyle;
                Tag nodeTag;
                // A collection with no tag or with "!" gets the default sequence tag; the mapping
                // branch does the same with the mapping tag.
                if (sequenceTag.isPresent() && !sequenceTag.get().equals("!")) {
                    nodeTag = new Tag(sequenceTag.get());
                } else {
                    nodeTag = Tag.SEQUENCE;
                }

                ArrayList<Node> children = new ArrayList<>();
                // The node is created with the live child list before any child exists, so the
                // anchor can be bound first and aliases inside the sequence can reach it.
                node = new SequenceNode(nodeTag, children, seqFlowStyle, sequenceStart.start);
                // With flow style 1, the flow tracker is consumed at the start, and the block
                // tracker runs once more before the end event is taken.
                if (1 == seqFlowStyle) {
                    this.flowTracker.consume();
                }

                anchor.ifPresent(new AnchorBinder(3, this, node));

                while(true) {
                    // The end event is checked before the flow tracker is collected and again
                    // after; continue then goes back to the end branch.
                    if (this.events.check(8)) {
                        if (1 == seqFlowStyle) {
                            this.blockTracker.collect();
                            this.blockTracker.consume();
                        }

                        this.events.next();
                        this.blockTracker.collect();
                        // consume runs only when the collected list is non-empty.
                        if (!((ArrayList) this.blockTracker.collected).isEmpty()) {
                            this.blockTracker.consume();
                        }
                        break;
                    }

                    this.flowTracker.collect();
                    if (this.events.check(8)) {
                        continue;
                    }

                    children.add(this.composeNode(Optional.of(node)));
                }
            } else {
                // Any event that is not an alias, a scalar or a sequence start is taken as a
                // mapping start, so a different event fails the cast.
                MappingStartEvent mappingStartEvent = (MappingStartEvent) this.events.next();
                Optional<String> mappingTag = mappingStartEvent.tag;
                int flowStyle = mappingStartEvent.flowStyle;
                Tag nodeTag;
                if (mappingTag.isPresent() && !mappingTag.get().equals("!")) {
                    nodeTag = new Tag(mappingTag.get());
                } else {
                    nodeTag = Tag.MAPPING;
                }

                ArrayList<NodeTuple> tuples = new ArrayList<>();
                node = new MappingNode(nodeTag, tuples, flowStyle, mappingStartEvent.start);
                if (1 == flowStyle) {
                    this.flowTracker.consume();
                }

                anchor.ifPresent(new AnchorBinder(2, this, node));

                while(true) {
                    if (this.events.check(5)) {
                        if (1 == flowStyle) {
                            this.blockTracker.collect();
                            this.blockTracker.consume();
                        }

                        this.events.next();
                        this.blockTracker.collect();
                        if (!((ArrayList) this.blockTracker.collected).isEmpty()) {
                            this.blockTracker.consume();
                        }
                        break;
                    }

                    this.flowTracker.collect();
                    if (this.events.check(5)) {
                        continue;
                    }

                    // The key is composed before the value, and both get the mapping as their
                    // parent.
                    Node keyNode = this.composeNode(Optional.of(node));
                    Node valNode = this.composeNode(Optional.of(node));
                    tuples.add(new NodeTuple(keyNode, valNode));
                }
            }
        }

        // Drops the parent from the pending set once this node is done; the next sibling's call
        // adds it back.
        optional.ifPresent(this.pendingAnchors::remove);
        return node;
    }

    @Override
    public final Node next() {
        this.flowTracker.collect();
        if (this.events.check(10)) {
            // consume must return a non-empty list here, since its first entry supplies the start
            // mark.
            Optional start = ((PendingEvent) ((ArrayList) this.flowTracker.consume()).get(0)).start;
            List<NodeTuple> nodeTuples = Collections.emptyList();
            // Uses flow style 2 and an immutable empty tuple list.
            return new MappingNode(Tag.EMPTY, nodeTuples, 2, start);
        } else {
            this.events.next();
            Node node = this.composeNode(Optional.empty());
            this.flowTracker.collect();
            if (!((ArrayList) this.flowTracker.collected).isEmpty()) {
                this.flowTracker.consume();
            }

            this.events.next();
            // The reset runs after every root, so anchors, recursion marks and the alias cap each
            // apply to one root.
            this.anchors.clear();
            this.pendingAnchors.clear();
            this.aliasCount = 0;
            return node;
        }
    }

    @Override
    public final boolean hasNext() {
        // Skips a kind 11 event if one comes next, then reports more roots unless the kind 10 end
        // marker is next.
        if (this.events.check(11)) {
            this.events.next();
        }

        return !this.events.check(10);
    }
}
