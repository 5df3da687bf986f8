package BrateVia;

import static org.junit.Assert.*;

import org.junit.Test;

/** Vectors of the PKCS#12 KDF with SHA-1, as published with Bouncy Castle's PKCS12Test. */
public class Pkcs12KeyDeriverTest {

   private static Pkcs12KeyDeriver deriver(String password, String salt) {
      Pkcs12KeyDeriver d = new Pkcs12KeyDeriver();
      d.setAlgorithm("SHA1");
      d.setPassword(password);
      // The salt is hex with two characters per byte, so "0A58CF64530D823F" gives 8 bytes; a
      // trailing odd character is dropped by the integer division.
      byte[] s = new byte[salt.length() / 2];
      for (int i = 0; i < s.length; i++) {
         s[i] = (byte) Integer.parseInt(salt.substring(2 * i, 2 * i + 2), 16);
      }
      d.setSalt(s);
      return d;
   }

   @Test
   public void derivesKeyIvAndMacOfTheVectors() throws Exception {
      assertEquals("8AAAE6297B6CB04642AB5B077851284EB7128F1A2A7FBCA3",
            MathUtils.toHex(deriver("smeg", "0A58CF64530D823F").deriveKey(1, 24)));
      assertEquals("79993DFE048D3B76", MathUtils.toHex(deriver("smeg", "0A58CF64530D823F").deriveIv(1, 8)));
      assertEquals("8D967D88F6CAA9D714800AB3D48051D63F73A312",
            MathUtils.toHex(deriver("smeg", "3D83C0E4546AC140").deriveMac(1, 20)));
      // The same password through 1000 iterations instead of 1, with its own salt and a 24-byte
      // key.
      assertEquals("ED2034E36328830FF09DF1E1A07DD357185DAC0D4F9EB3D4",
            MathUtils.toHex(deriver("queeg", "05DEC959ACFF72F7").deriveKey(1000, 24)));
   }

   @Test
   public void refusedInFipsMode() throws Exception {
      // fipsMode is a static flag shared by every test, so it is reset in finally or later tests
      // would be refused too.
      AbstractRandom.fipsMode = true;
      try {
         deriver("smeg", "0A58CF64530D823F").deriveKey(1, 24);
         fail();
      } catch (EdiException e) {
         assertEquals(9999, e.getCode());
      } finally {
         AbstractRandom.fipsMode = false;
      }
   }
}
