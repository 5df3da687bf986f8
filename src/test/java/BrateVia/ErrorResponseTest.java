package BrateVia;

import static org.junit.Assert.*;

import org.junit.Test;

public class ErrorResponseTest {

  @Test
  public void decodesAndEncodesCodeAndReason() {
    // Byte 0 is the message type, byte 1 the code, and the rest is the reason text.
    byte[] message = { 29, 5, 'N', 'o', ' ', 'r', 'o', 'u', 't', 'e' };
    ErrorResponse r = new ErrorResponse();
    r.decode(message);
    assertEquals(5, r.getCode());
    assertEquals("No route", r.getReason());
    assertEquals("Message type: 29\r\n\t\t\tCode: 5\r\n\t\t\tReason: No route", r.toString());
    assertArrayEquals(message, r.encode());
  }

  @Test
  public void encodesAnEmptyResponse() {
    // With no code or reason set, only the type and a zero code are written.
    assertArrayEquals(new byte[] { 29, 0 }, new ErrorResponse().encode());
  }

  @Test
  public void rejectsAnotherMessageType() {
    try {
      new ErrorResponse().decode(new byte[] { 30, 0 });
      fail();
    } catch (EdiException e) {
      assertEquals(1010, e.getCode());
    }
  }

  @Test(expected = EdiException.class)
  public void rejectsAMessageWithoutBody() {
    ErrorResponse r = new ErrorResponse();
    r.decode(new byte[] { 29 });
    // Either decode or reading the code may throw; the test passes on either.
    r.getCode();
  }
}
