/*
 * The input of a kind-5 processing stage.
 */
package unnamed

interface StageInput
