package BrateVia;

import static org.junit.Assert.*;

import org.junit.Test;

public class ExtensionsFieldTest {

  @Test
  public void encodesAnExtensionsList() {
    ExtensionsField field = new ExtensionsField();
    ((ExtensionEntry) field.addItem()).set("2.5.29.19", true, new byte[] { 0x30, 0x00 });
    ((ExtensionEntry) field.addItem()).set("1.3.6.1.5.5.7.1.1", false, new byte[] { 0x30, 0x00 });
    EncodingBuffer out = new EncodingBuffer();
    field.serialize(out);
    // DER: the outer SEQUENCE holds 30 (0x1E) bytes, 14 for the first entry and 16 for the second.
    // The first entry (12 bytes of content) carries the critical flag as 0101FF. The second has no
    // flag because false is left out.
    assertEquals("301E"
        + "300C" + "0603551D13" + "0101FF" + "04023000"
        + "300E" + "06082B06010505070101" + "04023000",
        MathUtils.toHex(out.toByteArray()));
  }

  @Test
  public void rejectsAnItemThatIsNotAnExtension() {
    ExtensionsField field = new ExtensionsField();
    // An item that is not an ExtensionEntry is refused only at serialize time, with code 222.
    field.items.add(new ExtensionsField());
    try {
      field.serialize(new EncodingBuffer());
      fail();
    } catch (EdiException e) {
      assertEquals(222, e.getCode());
    }
  }
}
