/*
 * The text encodings the app uses.
 */
package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class TextEncodings {
    public static final Charset UTF8 = StandardCharsets.UTF_8;
}
