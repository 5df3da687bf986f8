/*
 * Pairs an output stream, which collects variable-length integers and raw bytes, with a read
 * cursor over a fixed input array. The two sides are independent. Every read past the end of the
 * input throws EdiException 1010.
 */
package BrateVia;

import java.io.ByteArrayOutputStream;

/**
 * Reads or writes QUIC variable-length integers (RFC 9000 section 16): the two high bits
 * of the first byte give the length (1, 2, 4 or 8 bytes), the rest is the value, big-endian.
 */
class VarIntBuffer {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final byte[] in;
    private int pos = 0;

    public VarIntBuffer() {
        this(EmptyBytes.EMPTY);
    }

    public VarIntBuffer(byte[] data) {
        in = data;
    }

    public void writeVarInt(long value) {
        if (value < 0 || value > 0x3FFFFFFFFFFFFFFFL) {
            throw new IllegalArgumentException("Value out of the variable-length integer range: " + value);
        }
        // The prefix is log2 of the byte count. For example, 300 is below 0x4000, so prefix 1
        // writes two bytes, 0x41 and 0x2C, with the prefix in the first byte's top two bits.
        int prefix = value < 0x40 ? 0 : value < 0x4000 ? 1 : value < 0x40000000 ? 2 : 3;
        for (int i = (1 << prefix) - 1; i >= 0; i--) {
            int b = (int) (value >>> (8 * i)) & 0xFF;
            out.write(i == (1 << prefix) - 1 ? b | (prefix << 6) : b);
        }
    }

    public long readVarInt() {
        int first = readByte();
        long value = first & 0x3F;
        // For bytes 0x41 0x2C, the top bits 01 call for one more byte and the low six bits give 1.
        // Then (1 << 8) | 0x2C gives 300.
        for (int i = (1 << (first >> 6)) - 1; i > 0; i--) {
            value = (value << 8) | readByte();
        }
        return value;
    }

    public void write(byte[] data) {
        out.write(data, 0, data.length);
    }

    public byte[] readBytes(int length) {
        if (length < 0 || pos + length > in.length) {
            throw new EdiException(1010, "Truncated HTTP/3 data.");
        }
        byte[] b = new byte[length];
        System.arraycopy(in, pos, b, 0, length);
        pos += length;
        return b;
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }

    private int readByte() {
        if (pos >= in.length) {
            throw new EdiException(1010, "Truncated HTTP/3 data.");
        }
        return in[pos++] & 0xFF;
    }
}
