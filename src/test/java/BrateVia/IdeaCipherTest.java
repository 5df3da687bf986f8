package BrateVia;

import static org.junit.Assert.*;

import org.junit.Test;

public class IdeaCipherTest {

    /**
     * Two hex digits per byte; an odd trailing digit is ignored.
     */
    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    @Test
    public void encryptsThePublishedIdeaVector() {
        IdeaCipherSpec spec = new IdeaCipherSpec();
        // 16-byte key and zero IV: the first CBC block then equals the plain block cipher output.
        CipherProcessor enc = spec.createEncryptor(hex("00010002000300040005000600070008"), new byte[8]);
        byte[] out = enc.update(hex("0000000100020003"), 0, 8);
        assertEquals("11FBED2B01986DE5", MathUtils.toHex(out));
        // The input was exactly one block, so PKCS#5 adds a whole block of padding.
        assertEquals(8, enc.doFinal().length); // a block of padding
    }

    @Test
    public void roundTripsInParts() {
        IdeaCipherSpec spec = new IdeaCipherSpec();
        spec.generateKey();
        spec.generateIv();
        byte[] plain = "IDEA in CBC mode with PKCS#5 padding, given in parts.".getBytes();
        CipherProcessor enc = spec.createEncryptor(spec.getKey(), spec.getIv());
        OutputBuffer cipher = new OutputBuffer();
        // 13 splits mid-block, so the encryptor must carry the 5 leftover bytes into the next
        // call.
        cipher.append(enc.update(plain, 0, 13));
        cipher.append(enc.update(plain, 13, plain.length - 13));
        cipher.append(enc.doFinal());
        // 53 plaintext bytes pad to 56, which is seven 8-byte blocks.
        assertEquals(56, cipher.length());
        CipherProcessor dec = spec.createDecryptor(spec.getKey(), spec.getIv());
        byte[] c = cipher.toByteArray();
        OutputBuffer back = new OutputBuffer();
        back.append(dec.update(c, 0, 16));
        back.append(dec.update(c, 16, c.length - 16));
        back.append(dec.doFinal());
        assertArrayEquals(plain, back.toByteArray());
    }

    @Test
    public void rejectsWrongKeyAndBadPadding() {
        IdeaCipherSpec spec = new IdeaCipherSpec();
        try {
            // An IDEA key is 16 bytes; 8 bytes are refused with code 105.
            spec.setKey(new byte[8]);
            fail();
        } catch (CryptoException e) {
            assertEquals(105, e.getCode());
        }
        CipherProcessor dec = spec.createDecryptor(new byte[16], new byte[8]);
        dec.update(new byte[16], 0, 16);
        try {
            // A zero key, IV and ciphertext do not yield valid padding.
            dec.doFinal();
            fail();
        } catch (CryptoException e) {
            assertEquals("Bad padding.", e.getMessage());
        }
    }
}
