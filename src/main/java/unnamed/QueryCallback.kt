/*
 * Answers a kind-15 query about a text.
 */
package unnamed

interface QueryCallback
