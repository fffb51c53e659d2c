/*
 * Stands in for the gomobile binding's DnsQuery: one name lookup the core made, with its answers
 * (one address a line, when the client asked for answers) or its error.
 */
package io.nekohasekai.libbox;

public final class DnsQuery {
    String domain = "";
    String queryType = "";
    String answers = "";
    String error = "";
    long time = 0;
    int durationMs = 0;

    DnsQuery() {
    }

    public String getDomain() {
        return domain;
    }

    public String getQueryType() {
        return queryType;
    }

    public String getAnswers() {
        return answers;
    }

    public String getError() {
        return error;
    }

    public long getTime() {
        return time;
    }

    public int getDurationMs() {
        return durationMs;
    }
}
