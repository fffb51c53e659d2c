/*
 * Keys of the well-known coroutine context elements: the job, and the exception handler.
 */
package unnamed;

public final class DebugFlags {
    public static final Key JOB_KEY = new Key() {
        @Override
        public String toString() {
            return "Job";
        }
    };
    public static final Key EXCEPTION_HANDLER_KEY = new Key() {
        @Override
        public String toString() {
            return "CoroutineExceptionHandler";
        }
    };

    private DebugFlags() {
    }
    public static final DebugFlags INSTANCE = new DebugFlags();

    /** The latest notification reshow passes, newest last, at most 50. */
    public final java.util.ArrayDeque<String> reshowJournal = new java.util.ArrayDeque<>();

    /** Records one notification reshow pass: its reason, prior presence, VPN state and outcome. */
    public synchronized void record(android.content.Context context, String reason, boolean wasPresent, VpnState state, boolean shown) {
        String entry = System.currentTimeMillis() + " reason=" + reason + " wasPresent=" + wasPresent + " " + state + " shown=" + shown;
        reshowJournal.addLast(entry);
        while (reshowJournal.size() > 50) {
            reshowJournal.removeFirst();
        }
        android.util.Log.d("DebugFlags", entry);
    }
}
