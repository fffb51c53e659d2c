/*
 * One app found by the assistant's findApps function: its package name and its label.
 */
package com.zallabex.lxbox.appfunctions;

import org.jetbrains.annotations.NotNull;

public final class AppMatch {
    @NotNull
    public final String packageName;
    @NotNull
    public final String label;
    public AppMatch(@NotNull String packageName, @NotNull String label) {
        this.packageName = packageName;
        this.label = label;
    }
    @Override
    public final boolean equals(Object o) {
        // Equal when both are the same object, or when o is an AppMatch whose package name and
        // label both match; the same package with a different label is not equal.
        if (this != o) {
            if (o instanceof AppMatch) {
                AppMatch match = (AppMatch) o;
                if (packageName.equals(match.packageName) && label.equals(match.label)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }
    @Override
    public final int hashCode() {
        // The hash is the package name's hash times 31 plus the label's hash, the same two fields
        // equals compares, so equal matches hash alike.
        int result = packageName.hashCode() * 31;
        return label.hashCode() + result;
    }
    @Override
    @NotNull public final String toString() {
        // Both fields print unquoted.
        return "AppMatch(packageName=" + this.packageName + ", label=" + this.label + ')';
    }
}
