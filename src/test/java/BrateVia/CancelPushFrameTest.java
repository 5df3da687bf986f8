package BrateVia;

import static org.junit.Assert.*;

import org.junit.Test;

public class CancelPushFrameTest {

  @Test
  public void decodesAndEncodesAFrame() {
    // RFC 9000 A.1: 0x9d7f3e7d is the 4-byte varint 494878333
    byte[] frame = { 3, 4, (byte) 0x9d, 0x7f, 0x3e, 0x7d };
    CancelPushFrame f = new CancelPushFrame();
    f.decode(frame);
    assertEquals("[Http3.CancelPush] Length(4), PushId(494878333)", f.toString());
    assertArrayEquals(frame, f.encode());
  }

  @Test
  public void readsAndWritesEveryVarIntLength() {
    // Leading bits 00, 01 and 11 select 1-, 2- and 8-byte varints: 0x25, then 0x7bbd, then the
    // last 8 bytes.
    byte[] bytes = { 0x25, 0x7b, (byte) 0xbd, (byte) 0xc2, 0x19, 0x7c, 0x5e, (byte) 0xff, 0x14, (byte) 0xe8, (byte) 0x8c };
    VarIntBuffer in = new VarIntBuffer(bytes);
    VarIntBuffer out = new VarIntBuffer();
    for (long v : new long[] { 37, 15293, 151288809941952652L }) {
      assertEquals(v, in.readVarInt());
      out.writeVarInt(v);
    }
    assertArrayEquals(bytes, out.toByteArray());
  }

  @Test(expected = EdiException.class)
  public void rejectsATruncatedFrame() {
    // The length says 4 but only one byte follows.
    new CancelPushFrame().decode(new byte[] { 3, 4, (byte) 0x9d });
  }

  @Test(expected = IllegalArgumentException.class)
  public void cannotEncodeWithoutAPushId() {
    // Encoding needs a push id, and none was set.
    new CancelPushFrame().encode();
  }
}
