/*
 * Bytes that are not valid encoded text (for example malformed UTF-8).
 */
package unnamed;

import java.io.IOException;

public class cm0 extends IOException {
}
