/*
 * A failed file step of saving a capture; code tells the kind of failure (1 for file I/O).
 */
package unnamed;

public final class FileOperationException extends Exception {
    public FileOperationException(int code, String message, Throwable cause) {
        super(message, cause);
    }
}
