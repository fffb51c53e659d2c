/*
 * What AppLog.parseSpsInfo reads from a sequence parameter set: the chroma format and the luma and
 * chroma bit depths (each minus 8).
 */
package unnamed;

public final class SpsInfo {
    public final int chromaFormatIdc;
    public final int bitDepthLumaMinus8;
    public final int bitDepthChromaMinus8;

    public SpsInfo(int chromaFormatIdc, int bitDepthLumaMinus8, int bitDepthChromaMinus8) {
        this.chromaFormatIdc = chromaFormatIdc;
        this.bitDepthLumaMinus8 = bitDepthLumaMinus8;
        this.bitDepthChromaMinus8 = bitDepthChromaMinus8;
    }

    @Override
    public String toString() {
        return "SpsInfo(chromaFormatIdc=" + chromaFormatIdc + ", bitDepthLumaMinus8=" + bitDepthLumaMinus8 + ", bitDepthChromaMinus8=" + bitDepthChromaMinus8 + ")";
    }
}
