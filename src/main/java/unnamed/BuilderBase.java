/*
 * Manages a message under construction. The builder starts from a fresh mutable copy of an
 * immutable default instance. buildPartial freezes the current instance in place through its
 * schema, build additionally rejects uninitialized results, and ensureMutable swaps a frozen
 * instance for an editable copy.
 */
package unnamed;

public abstract class BuilderBase implements Cloneable {
    public final Message defaultInstance;
    public Message instance;

    public BuilderBase(Message message) {
        this.defaultInstance = message;
        // A mutable default instance is rejected before any copy is made.
        if (message.isMutable()) {
            Errors.illegalArgument("Default instance must be immutable.");
            throw null;
        }
        this.instance = message.newMutableInstance();
    }

    @Override
    public final Object clone() {
        // The new builder comes from the default instance and shares this builder's frozen
        // instance. Both builders therefore need ensureMutable to copy before their next edit.
        BuilderBase builder = (BuilderBase) this.defaultInstance.dynamicMethod(5);
        builder.instance = buildPartial();
        return builder;
    }

    public final Message build() {
        Message messageBuildPartial = buildPartial();
        if (!Message.isInitialized(messageBuildPartial, true)) {
            throw new UninitializedMessageException();
        }
        return messageBuildPartial;
    }

    public final Message buildPartial() {
        Message message = this.instance;
        // An already frozen instance is returned unchanged, so repeated calls return the same
        // object.
        if (!message.isMutable()) {
            return this.instance;
        }
        Schemas schemas = Schemas.INSTANCE;
        schemas.schemaFor(message.getClass()).makeImmutable(message);
        message.markImmutable();
        return this.instance;
    }

    public final void ensureMutable() {
        if (this.instance.isMutable()) {
            return;
        }
        Message messageNewMutableInstance = this.defaultInstance.newMutableInstance();
        Message message = this.instance;
        Schemas schemas = Schemas.INSTANCE;
        // Merges the frozen contents into the fresh copy, so edits never touch the shared
        // immutable message.
        schemas.schemaFor(messageNewMutableInstance.getClass()).mergeFrom(messageNewMutableInstance, message);
        this.instance = messageNewMutableInstance;
    }
}
