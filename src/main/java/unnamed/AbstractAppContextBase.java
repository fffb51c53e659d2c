/*
 * Adds nothing to AppContextUtils; subclasses extend this abstract base.
 */
package unnamed;

public abstract class AbstractAppContextBase extends AppContextUtils {
}
