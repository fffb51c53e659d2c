/*
 * Marks that a native-library loader is attached to a node (kind 24: the Flutter engine's).
 */
package unnamed

class LoaderShim(kind: Int)
