/*
 * Encodes and decodes a frame whose whole payload is a single variable-length integer push ID,
 * with frame type 3; writePayload serializes pushId into the payload bytes and readPayload parses
 * it back.
 */
package BrateVia;

class CancelPushFrame extends Http3Frame {

    /**
     * Stays -1 until readPayload decodes a payload.
     */
    private long pushId = -1;
    
    public CancelPushFrame() {
        type = 3;
    }
    
    @Override
    protected void writePayload() {
        VarIntBuffer buffer = new VarIntBuffer();
        buffer.writeVarInt(pushId);
        setPayload(buffer.toByteArray());
    }

    @Override
    protected void readPayload() {
        VarIntBuffer buffer  = new VarIntBuffer(payload);
        pushId = buffer.readVarInt();
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[" + "Http3.CancelPush" + "]");
        sb.append(" Length(" + payload.length + ")");
        sb.append(", PushId(" + pushId + ")");
        return sb.toString();
    }
    
}
