/*
 * The states of an audio source. setState takes the state's number counted from 1.
 */
package unnamed;

public enum AudioSourceState {
    CONFIGURED,
    STARTED,
    RELEASED
}
