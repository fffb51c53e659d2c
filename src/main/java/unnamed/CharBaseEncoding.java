/*
 * Describes a power-of-two character alphabet for base-N text. The constructor works out the bit
 * and chunk sizes from the alphabet length. buildDecodeTable builds the reverse lookup used by the
 * two-argument constructor. Equality depends only on the alphabet and ignoreCase.
 */
package unnamed;

import java.util.Arrays;

public final class CharBaseEncoding {

    public final boolean ignoreCase;
    public final int bitsPerChar;
    public final String name;
    public final char[] alphabet;
    public final byte[] decodeTable;
    public final int mask;
    public final int bytesPerChunk;
    public final int charsPerChunk;

    public CharBaseEncoding(String name, char[] alphabet, byte[] decodeTable, boolean ignoreCase) {
        this.name = name;
        // Throws NullPointerException on a null alphabet before any length-based field is
        // computed.
        alphabet.getClass();
        this.alphabet = alphabet;
        try {
            // If log2Exact rejects the length, the error is rethrown as IllegalArgumentException
            // with the length in the message.
            this.bitsPerChar = EmptySentinel.log2Exact(alphabet.length);
        } catch (ArithmeticException e) {
            throw new IllegalArgumentException("Illegal alphabet length " + alphabet.length, e);
        }
        // Chunk sizes come from the trailing zero bits of bitsPerChar. For 6 bits, log2 is 1, so
        // bytesPerChunk is 4 and charsPerChunk is 3. For 4 bits, log2 is 2, giving 2 and 1.
        int log2 = Integer.numberOfTrailingZeros(this.bitsPerChar);
        int shift = 3 - log2;
        this.bytesPerChunk = 1 << shift;
        this.charsPerChunk = this.bitsPerChar >> log2;
        // For a 64-entry alphabet the mask is 63, which selects one character's worth of low bits.
        this.mask = alphabet.length - 1;
        this.decodeTable = decodeTable;
        boolean[] validPadding = new boolean[this.bytesPerChunk];
        for (int i = 0; i < this.charsPerChunk; i++) {
            validPadding[EmptySentinel.divideCeiling(i * 8, this.bitsPerChar)] = true;
        }
        this.ignoreCase = ignoreCase;
    }

    @Override
    public final boolean equals(Object obj) {
        if ((obj instanceof CharBaseEncoding)) {
            CharBaseEncoding charBaseEncoding = (CharBaseEncoding) obj;
            // name and decodeTable are not part of equality, and hashCode folds in the same two
            // fields as equals.
            return this.ignoreCase == charBaseEncoding.ignoreCase && Arrays.equals(this.alphabet, charBaseEncoding.alphabet);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(this.alphabet) + (this.ignoreCase ? 1231 : 1237);
    }

    @Override
    public final String toString() {
        return this.name;
    }

    public CharBaseEncoding(String name, char[] chars) {
        this(name, chars, buildDecodeTable(chars), false);
    }

    // Maps each ASCII character to its index in the alphabet, -1 where absent.
    private static byte[] buildDecodeTable(char[] chars) {
        byte[] table = new byte[128];
        Arrays.fill(table, (byte) -1);
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            // Characters at or above 128 would index past the table. throw null only ends the path
            // for the compiler, and raises NullPointerException if fail returns.
            if (c >= 128) {
                Preconditions.fail(Dispatch.format("Non-ASCII character: %s", c));
                throw null;
            }
            if (table[c] != -1) {
                Preconditions.fail(Dispatch.format("Duplicate character: %s", c));
                throw null;
            }
            // Each index fits in a byte because at most 128 distinct ASCII characters can pass the
            // checks. For example, with alphabet "0123456789abcdef", table['a'] becomes 10.
            table[c] = (byte) i;
        }
        return table;
    }
}
