/*
 * Schema whose hashing, equality, merging and size work on a message's unknownFields set. helper
 * supplies the unknown-field access, and messageLite serves as the prototype for create. sizeOf
 * caches its total in the set's cachedSize field.
 */
package unnamed;

import java.util.Objects;

public final class UnknownFieldSetSchema implements SchemaContract {
    public final UnknownFieldAccess helper;
    public final ExtensionSupport defaultInstance;
    public final LiteBase messageLite;

    public UnknownFieldSetSchema(UnknownFieldAccess fieldAccess, ExtensionSupport extensionSupport, LiteBase messageLite) {
        this.helper = fieldAccess;
        this.defaultInstance = Objects.requireNonNull(extensionSupport);
        this.messageLite = messageLite;
    }

    @Override
    public final int hash(LiteMessage message) {
        this.helper.getClass();
        // Only the unknown fields take part, so two messages with equal unknownFields hash alike
        // here and compare equal in sameAs.
        return message.unknownFields.hashCode();
    }

    @Override
    public final int sizeOf(LiteMessage message) {
        this.helper.getClass();
        UnknownFields unknownFields = message.unknownFields;
        int cachedSize = unknownFields.cachedSize;
        // -1 marks a size not yet computed; any other value is returned without recounting.
        if (cachedSize != -1) {
            return cachedSize;
        }
        int size = 0;
        for (int index = 0; index < unknownFields.count; index++) {
            // The low three bits of a tag hold the wire type, so the shift leaves the field
            // number: tag 800 gives field 100.
            int fieldNumber = unknownFields.tags[index] >>> 3;
            ByteChunk value = (ByteChunk) unknownFields.values[index];
            // each entry is written as an item group with a type id and its payload
            int groupTags = CodedSizes.tagSize(1) * 2;
            int typeIdTag = CodedSizes.tagSize(2);
            int headerSize = CodedSizes.uint32Size(fieldNumber) + typeIdTag + groupTags;
            // Per entry: two tag sizes for field 1, one for field 2, the field number as a uint32,
            // and the value as bytes under field 3.
            size += CodedSizes.bytesSize(3, value) + headerSize;
        }
        // The total is stored so that later calls return it through the check above.
        unknownFields.cachedSize = size;
        return size;
    }

    @Override
    public final void freeze(Object message) {
        this.helper.getClass();
        UnknownFields unknownFields = ((LiteMessage) message).unknownFields;
        // Marks the unknown fields immutable; the flag only ever changes from true to false here.
        if (unknownFields.mutable) {
            unknownFields.mutable = false;
        }
        this.defaultInstance.getClass();
        RuntimeHelpers.checkCast(message);
        throw null;
    }

    @Override
    public final boolean checkInitialized(Object message) {
        this.defaultInstance.getClass();
        RuntimeHelpers.checkCast(message);
        throw null;
    }

    @Override
    public final void merge(Object target, Object source) {
        // Merging is handed to SchemaHelpers, which receives the helper along with both messages.
        SchemaHelpers.mergeUnknownFields(this.helper, target, source);
    }

    @Override
    public final void readInto(Object message, InputReader reader, ExtensionTable extensionRegistry) {
        this.helper.getClass();
        UnknownFieldAccess.prepare(message);
        this.defaultInstance.getClass();
        Objects.requireNonNull(message);
        throw new ClassCastException();
    }

    @Override
    public final void write(Object message, OutputWriter writer) {
        this.defaultInstance.getClass();
        RuntimeHelpers.checkCast(message);
        throw null;
    }

    @Override
    public final boolean sameAs(LiteMessage first, LiteMessage second) {
        this.helper.getClass();
        return first.unknownFields.equals(second.unknownFields);
    }

    @Override
    public final LiteMessage create() {
        LiteBase base = this.messageLite;
        // A prototype that is a LiteMessage yields a fresh mutable instance of the same message.
        if (base instanceof LiteMessage) {
            return ((LiteMessage) base).newMutableInstance();
        }
        return (LiteMessage) ((MessageBuilder) ((LiteMessage) base).dispatch(5)).finish();
    }
}
