/*
 * The options of a kind-5 processing stage.
 */
package unnamed

interface StageOptions
