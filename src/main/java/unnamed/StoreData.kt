/*
 * The contents of a PreferenceStore at one moment: its values and how many updates made them.
 */
package unnamed

class StoreData(values: Map<String, String>, val version: Long = 0L)
