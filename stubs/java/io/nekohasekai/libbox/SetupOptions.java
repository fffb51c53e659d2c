/*
 * Stands in for the gomobile binding's SetupOptions: the paths and switches handed to Libbox.setup
 * when a process starts the core.
 */
package io.nekohasekai.libbox;

public final class SetupOptions {
    String basePath = "";
    String workingPath = "";
    String tempPath = "";
    boolean fixAndroidStack;
    long logMaxLines;
    boolean debug;
    boolean oomKillerEnabled;
    long oomMemoryLimit;
    boolean oomMemoryLimitHeap;
    String crashReportSource = "";

    public SetupOptions() {
    }

    public void setBasePath(String v) {
        basePath = v;
    }

    public void setWorkingPath(String v) {
        workingPath = v;
    }

    public void setTempPath(String v) {
        tempPath = v;
    }

    public void setFixAndroidStack(boolean v) {
        fixAndroidStack = v;
    }

    public void setLogMaxLines(long v) {
        logMaxLines = v;
    }

    public void setDebug(boolean v) {
        debug = v;
    }

    public void setOomKillerEnabled(boolean v) {
        oomKillerEnabled = v;
    }

    public void setOomMemoryLimit(long v) {
        oomMemoryLimit = v;
    }

    public void setOomMemoryLimitHeap(boolean v) {
        oomMemoryLimitHeap = v;
    }

    public void setCrashReportSource(String v) {
        crashReportSource = v;
    }
}
