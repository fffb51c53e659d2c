/*
 * Reads bits, MSB first, from a NAL unit held in data[offset, limit). Emulation prevention bytes
 * (a 0x03 after two zero bytes) are skipped as the reader passes them, so the fields read are those
 * of the raw byte sequence payload. Exp-Golomb readers decode ue(v) and se(v).
 */
package unnamed;

public final class NalBitReader {
    private final byte[] data;
    private final int limit;
    private int byteOffset;
    private int bitOffset;

    public NalBitReader(byte[] data, int offset, int limit) {
        this.data = data;
        this.byteOffset = offset;
        this.limit = limit;
        this.bitOffset = 0;
    }

    public void skipBit() {
        if (++bitOffset == 8) {
            bitOffset = 0;
            byteOffset += shouldSkipByte(byteOffset + 1) ? 2 : 1;
        }
    }

    public void skipBits(int numBits) {
        int oldByteOffset = byteOffset;
        int numBytes = numBits / 8;
        byteOffset += numBytes;
        bitOffset += numBits - numBytes * 8;
        if (bitOffset > 7) {
            byteOffset++;
            bitOffset -= 8;
        }
        for (int i = oldByteOffset + 1; i <= byteOffset; i++) {
            if (shouldSkipByte(i)) {
                // Skip the emulation prevention byte.
                byteOffset++;
                i += 2;
            }
        }
    }

    public boolean readBit() {
        boolean value = (data[byteOffset] & (0x80 >> bitOffset)) != 0;
        skipBit();
        return value;
    }

    public int readBits(int numBits) {
        int value = 0;
        bitOffset += numBits;
        while (bitOffset > 8) {
            bitOffset -= 8;
            value |= (data[byteOffset] & 0xff) << bitOffset;
            byteOffset += shouldSkipByte(byteOffset + 1) ? 2 : 1;
        }
        value |= (data[byteOffset] & 0xff) >> (8 - bitOffset);
        value &= 0xffffffff >>> (32 - numBits);
        if (bitOffset == 8) {
            bitOffset = 0;
            byteOffset += shouldSkipByte(byteOffset + 1) ? 2 : 1;
        }
        return value;
    }

    public int readUnsignedExpGolomb() {
        return readExpGolombCodeNum();
    }

    public int readSignedExpGolomb() {
        int codeNum = readExpGolombCodeNum();
        return ((codeNum + 1) / 2) * (codeNum % 2 == 0 ? -1 : 1);
    }

    private int readExpGolombCodeNum() {
        int leadingZeros = 0;
        while (!readBit()) {
            leadingZeros++;
        }
        return (1 << leadingZeros) - 1 + (leadingZeros > 0 ? readBits(leadingZeros) : 0);
    }

    private boolean shouldSkipByte(int offset) {
        return 2 <= offset && offset < limit && data[offset] == 3 && data[offset - 2] == 0 && data[offset - 1] == 0;
    }
}
