/*
 * Base64 encoder over a 64-character alphabet with '=' padding. encodeChunks converts every full
 * three-byte group itself and hands any one- or two-byte tail to encodeRemainder.
 */
package unnamed;

import java.io.IOException;

public final class Base64Encoder extends AlphabetEncoding {
    public Base64Encoder(String name, String alphabetChars) {
        super(new CharBaseEncoding(name, alphabetChars.toCharArray()), Character.valueOf('='));
        // Rejects any alphabet that isn't exactly 64 characters, one for each 6-bit value.
        AwaitHelper.checkArgument(alphabetChars.length() == 64);
    }

    @Override
    public final void encodeChunks(StringBuilder target, byte[] bytes, int chunkSize) throws IOException {
        // Requires chunkSize to lie within the array.
        AwaitHelper.checkPositionIndexes(0, chunkSize, bytes.length);
        int byteIndex = 0;

        // Every three input bytes become four output characters.
        for(int charsLeft = chunkSize; charsLeft >= 3; charsLeft -= 3) {
            // The & 255 masks undo byte sign extension. Example: 0x4D 0x61 0x6E form 0x4D616E,
            // whose 6-bit groups 19, 22, 5 and 46 index the alphabet.
            int bitMask = (bytes[byteIndex++] & 255) << 16 | (bytes[byteIndex++] & 255) << 8 | bytes[byteIndex++] & 255;

            char[] chars = this.alphabet.chars;
            target.append(chars[bitMask >>> 18 & 63]);
            target.append(chars[bitMask >>> 12 & 63]);
            target.append(chars[bitMask >>> 6 & 63]);
            target.append(chars[bitMask & 63]);
        }

        // Example: chunkSize 5 encodes one full group and leaves 2 bytes for encodeRemainder.
        if (byteIndex < chunkSize) {
            this.encodeRemainder(target, bytes, byteIndex, chunkSize - byteIndex);
        }
    }
}
