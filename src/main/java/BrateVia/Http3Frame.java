package BrateVia;

/**
 * An HTTP/3 frame (RFC 9114 section 7.1): type and payload length as variable-length
 * integers, then the payload. Subclasses write and read their payload.
 */
abstract class Http3Frame {

    protected long type;
    protected byte[] payload = EmptyBytes.EMPTY;

    protected abstract void writePayload();

    protected abstract void readPayload();

    protected void setPayload(byte[] payload) {
        this.payload = payload;
    }

    /** Returns the whole frame. */
    public byte[] encode() {
        writePayload();
        VarIntBuffer buffer = new VarIntBuffer();
        buffer.writeVarInt(type);
        buffer.writeVarInt(payload.length);
        buffer.write(payload);
        return buffer.toByteArray();
    }

    /** Reads a whole frame of this frame's type. */
    public void decode(byte[] frame) {
        VarIntBuffer buffer = new VarIntBuffer(frame);
        long frameType = buffer.readVarInt();
        if (frameType != type) {
            throw new EdiException(1010, "Unexpected HTTP/3 frame type " + frameType + ".");
        }
        payload = buffer.readBytes((int) buffer.readVarInt());
        readPayload();
    }
}
