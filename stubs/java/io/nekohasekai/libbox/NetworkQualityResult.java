/*
 * Stands in for the gomobile binding's NetworkQualityResult: the final measurements of a network
 * quality test.
 */
package io.nekohasekai.libbox;

/**
 * Plain fields, set only within this package, carry a finished test's figures; each getter returns
 * one unchanged.
 */
public final class NetworkQualityResult {
    long downloadCapacity = 0;
    long uploadCapacity = 0;
    int downloadRPM = 0;
    int uploadRPM = 0;
    int idleLatencyMs = 0;
    int downloadCapacityAccuracy = 0;
    int uploadCapacityAccuracy = 0;
    int downloadRPMAccuracy = 0;
    int uploadRPMAccuracy = 0;

    NetworkQualityResult() {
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
