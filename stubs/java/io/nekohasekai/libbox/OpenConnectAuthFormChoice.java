/*
 * Stands in for the gomobile binding's OpenConnectAuthFormChoice: one choice of a select field.
 */
package io.nekohasekai.libbox;

public final class OpenConnectAuthFormChoice {
    String value = "";
    String label = "";

    OpenConnectAuthFormChoice() {
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }
}
