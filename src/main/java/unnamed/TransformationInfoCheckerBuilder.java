/*
 * A listener for available images that a reader may keep for its consumer.
 */
package unnamed;

public interface TransformationInfoCheckerBuilder extends ImageReaderProxy.OnImageAvailableListener {
}
