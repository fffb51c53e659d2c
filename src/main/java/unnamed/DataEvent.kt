/*
 * An encoder error: the failure it carries.
 */
package unnamed

class DataEvent
