/*
 * Stands in for the gomobile binding's OpenConnectAuthFormField: one field of an authentication
 * form, with its choices for a select field.
 */
package io.nekohasekai.libbox;

import java.util.ArrayList;
import java.util.List;

public final class OpenConnectAuthFormField {
    String submissionKey = "";
    String name = "";
    String label = "";
    String kind = "";
    String value = "";
    final List<OpenConnectAuthFormChoice> options = new ArrayList<>();

    OpenConnectAuthFormField() {
    }

    public String getSubmissionKey() {
        return submissionKey;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String getKind() {
        return kind;
    }

    public String getValue() {
        return value;
    }

    public OpenConnectAuthFormChoiceIterator options() {
        return Iterators.formChoices(options);
    }
}
