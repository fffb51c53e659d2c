/*
 * One start of the VPN service: generation counts the starts (each onStartCommand takes the next
 * one), startId is the id Android gave that start. Timers and stops compare the generation they
 * began with against the current one, so a leftover from an older start cannot act on a newer.
 */
package unnamed;

public final class StartInfo {
    public final int generation;
    public final int startId;

    public StartInfo(int generation, int startId) {
        this.generation = generation;
        this.startId = startId;
    }

    @Override
    public String toString() {
        return "start#" + generation + " (startId " + startId + ")";
    }
}
