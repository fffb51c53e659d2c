/*
 * The setting a kind-5 processing stage runs in.
 */
package unnamed

interface StageContext
