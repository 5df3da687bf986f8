/*
 * Hands out fresh random bytes from one shared SecureRandom, a new array of the asked length each
 * call.
 */
package BrateVia;

import java.security.SecureRandom;

/** Random key and IV material. */
public class RandomBytes {

    private static final SecureRandom random = new SecureRandom();

    public static byte[] generate(int count) {
        byte[] b = new byte[count];
        random.nextBytes(b);
        return b;
    }
}
