/*
 * Read access to keyed options that each carry a priority, plus two static helpers that merge
 * containers. mergeContainers copies the second container and then writes every option of the
 * first over it through mergeOption, so the first wins on conflicts. A size selector is the
 * exception and is merged field by field.
 */
package unnamed;

import java.util.Objects;
import java.util.Set;

public interface OptionContainer {
    static void mergeOption(MutableOptions builder, OptionContainer secondaryContainer, OptionContainer primaryContainer, OptionKey option) {
        if (Objects.equals(option, ImageOutputKeys.SIZE_SELECTOR)) {
            final SizeSelector primaryOptionValue = (SizeSelector) primaryContainer.retrieve(option, null);
            final SizeSelector secondaryOptionValue = secondaryContainer == null ? null : (SizeSelector) secondaryContainer.retrieve(option, null);
            // The merged selector is inserted with the primary container's priority.
            final OptionPriority primaryPlaceholder = primaryContainer.priorityOf(option);
            // unset parts of the primary selector are taken from the secondary one
            SizeSelector mergedValue = primaryOptionValue == null ? secondaryOptionValue : (secondaryOptionValue == null ? primaryOptionValue : new SizeSelector((primaryOptionValue.aspectStrategy != null ? primaryOptionValue : secondaryOptionValue).aspectStrategy, (primaryOptionValue.sizeStrategy != null ? primaryOptionValue : secondaryOptionValue).sizeStrategy, (primaryOptionValue.sizeFilter != null ? primaryOptionValue : secondaryOptionValue).sizeFilter, primaryOptionValue.mode == 0 ? secondaryOptionValue.mode : primaryOptionValue.mode));
            // Example: a primary with an aspect strategy, no size strategy and mode 0, merged with
            // a secondary holding size strategy S and mode 2, gives the primary aspect strategy, S
            // and mode 2. A mode of 0 counts as unset.
            builder.insert(option, primaryPlaceholder, mergedValue);
        } else {
            builder.insert(option, primaryContainer.priorityOf(option), primaryContainer.retrieveValue(option));
        }
    }

    static ImmutableOptions mergeContainers(OptionContainer first, OptionContainer second) {
        // With both containers null the shared EMPTY instance is returned; otherwise the result is
        // an immutable snapshot of the merged copy.
        if (first != null || second != null) {
            final MutableOptions value = (MutableOptions) (second != null ? MutableOptions.from(second) : MutableOptions.create());
            if (first != null) {
                for (final OptionKey next : (Set<OptionKey>) first.listOptions()) {
                    mergeOption(value, second, first, next);
                }
            }
            return ImmutableOptions.of(value);
        }
        return ImmutableOptions.EMPTY;
    }

    boolean containsOption(OptionKey option);

    OptionPriority priorityOf(OptionKey option);

    Object retrieve(OptionKey option, Object defaultValue);

    Set listOptions();

    Object retrieveValue(OptionKey option);

    Set prioritiesOf(OptionKey option);

    Object retrieveWithPriority(OptionKey option, OptionPriority value);

    void findOptions(TaggedCallback taggedCallback);
}
