/*
 * A parameter or value whose type cannot be used (an unknown or unsuitable class).
 */
package unnamed;

public final class TypeException extends Exception {
    public TypeException(String message) {
        super(message);
    }
}
