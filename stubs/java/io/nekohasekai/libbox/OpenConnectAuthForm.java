/*
 * Stands in for the gomobile binding's OpenConnectAuthForm: the fields of an authentication form.
 */
package io.nekohasekai.libbox;

import java.util.ArrayList;
import java.util.List;

public final class OpenConnectAuthForm {
    final List<OpenConnectAuthFormField> fields = new ArrayList<>();

    OpenConnectAuthForm() {
    }

    public OpenConnectAuthFormFieldIterator fields() {
        return Iterators.formFields(fields);
    }
}
