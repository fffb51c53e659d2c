/*
 * The second source a kind-4 node combines.
 */
package unnamed

interface SecondarySource
