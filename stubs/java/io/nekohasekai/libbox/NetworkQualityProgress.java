/*
 * Stands in for the gomobile binding's NetworkQualityProgress: the measurements of a network quality
 * test so far (capacities in bits per second, responsiveness in round trips per minute, accuracies as
 * Libbox.Accuracy*).
 */
package io.nekohasekai.libbox;

public final class NetworkQualityProgress {
    int phase = 0;
    long downloadCapacity = 0;
    long uploadCapacity = 0;
    int downloadRPM = 0;
    int uploadRPM = 0;
    int idleLatencyMs = 0;
    long elapsedMs = 0;
    int downloadCapacityAccuracy = 0;
    int uploadCapacityAccuracy = 0;
    int downloadRPMAccuracy = 0;
    int uploadRPMAccuracy = 0;

    NetworkQualityProgress() {
    }

    public int getPhase() {
        return phase;
    }

    public long getDownloadCapacity() {
        return downloadCapacity;
    }

    public long getUploadCapacity() {
        return uploadCapacity;
    }

    public int getDownloadRPM() {
        return downloadRPM;
    }

    public int getUploadRPM() {
        return uploadRPM;
    }

    public int getIdleLatencyMs() {
        return idleLatencyMs;
    }

    public long getElapsedMs() {
        return elapsedMs;
    }

    public int getDownloadCapacityAccuracy() {
        return downloadCapacityAccuracy;
    }

    public int getUploadCapacityAccuracy() {
        return uploadCapacityAccuracy;
    }

    public int getDownloadRPMAccuracy() {
        return downloadRPMAccuracy;
    }

    public int getUploadRPMAccuracy() {
        return uploadRPMAccuracy;
    }
}
