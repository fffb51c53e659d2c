/*
 * A flow that can be wrapped with buffer settings (see AppLog.newChannelOperator).
 */
package unnamed;

public interface FusibleFlow extends Converter {
}
