/*
 * Derives key, IV or MAC bytes from a password and salt with the PKCS#12 key derivation, using the
 * digest named by algorithm, MD5 unless set. The setters fill the shared fields before any derive
 * call. The three public methods differ only in the 64-byte diversifier, filled with 1, 2 or 3,
 * that they pass to derive.
 */
package BrateVia;

public class Pkcs12KeyDeriver {

   private String algorithm = "MD5";
   private String password = "";
   private byte[] salt = new byte[0];

   public void setAlgorithm(String algorithm) {
      this.algorithm = algorithm;
   }

   public void setPassword(String password) {
      this.password = password;
   }

   public void setSalt(byte[] salt) {
      this.salt = salt;
   }

   public byte[] deriveKey(int iterations, int length) throws Exception {
      byte[] id = new byte[64];

      for(int idx = 0; idx < 64; ++idx) {
         id[idx] = 1;
      }

      return this.derive(iterations, id, length);
   }

   public byte[] deriveIv(int iterations, int length) throws Exception {
      byte[] id = new byte[64];

      for(int idx = 0; idx < 64; ++idx) {
         id[idx] = 2;
      }

      return this.derive(iterations, id, length);
   }

   public byte[] deriveMac(int iterations, int length) throws Exception {
      byte[] id = new byte[64];

      for(int idx = 0; idx < 64; ++idx) {
         id[idx] = 3;
      }

      return this.derive(iterations, id, length);
   }

   private byte[] derive(int iterations, byte[] id, int length) throws Exception {
      // Whenever AbstractRandom.fipsMode is set, every derive call fails with EdiException 9999.
      if(AbstractRandom.fipsMode) {
         throw new EdiException(9999, "PKCS12KDF is not supported in FIPS mode.");
      } else {
         byte v = 64;
         int u = SecureRandomSource.getDigestLength(this.algorithm);
         byte[] S;
         int j;
         if(this.salt == null || this.salt.length == 0) {
            S = AbstractRandom.EMPTY_BYTES;
         } else {
            // The salt is repeated to fill whole 64-byte blocks: an 8-byte salt gives 64 bytes
            // holding it eight times, and a 65-byte salt gives 128.
            S = new byte[v * (int)Math.ceil(this.salt.length / (double)v)];

            for(j = 0; j < S.length; ++j) {
               S[j] = this.salt[j % this.salt.length];
            }
         }

         byte[] pw = this.encodePassword();
         byte[] P;
         if(pw == null || pw.length == 0) {
            P = AbstractRandom.EMPTY_BYTES;
         } else {
            P = new byte[v * (int)Math.ceil(pw.length / (double)v)];

            for(j = 0; j < P.length; ++j) {
               P[j] = pw[j % pw.length];
            }
         }

         ByteArrayBuilder concat = new ByteArrayBuilder();
         concat.append(S);
         concat.append(P);
         byte[] I = concat.toByteArray();
         // One digest output is produced per block, rounded up. With MD5 (16 bytes) and length 24,
         // two blocks yield 32 bytes, which are cut to 24 at the end.
         int blocks = (int)Math.ceil((double)length / u);
         byte[] A = AbstractRandom.EMPTY_BYTES;
         SecureRandomSource hash = new SecureRandomSource();
         hash.setAlgorithm(this.algorithm);

         for(int b = 0; b < blocks; ++b) {
            byte[] B;
            hash.reset();
            hash.update(id, false);
            hash.update(I, true);
            B = hash.digest();

            int q;
            // The digest is applied iterations - 1 more times, so an iterations value of 1 or less
            // keeps the first digest.
            for(q = 1; q < iterations; ++q) {
               B = hash.digest(B);
            }

            // B repeated to fill one 64-byte block
            byte[] expanded = new byte[v];

            for(q = 0; q < expanded.length; ++q) {
               expanded[q] = B[q % B.length];
            }

            int carry;
            for(int blockIdx = 0; blockIdx < I.length / v; ++blockIdx) {
               carry = 1;

               for(q = v - 1; q >= 0; --q) {
                  int sum = I[blockIdx * v + q] & 255;
                  sum += expanded[q] & 255;
                  sum += carry;
                  I[blockIdx * v + q] = (byte)sum;
                  carry = sum >> 8;
               }
            }

            // S is no longer needed for I, so it is reused as a scratch copy of A while B is
            // appended.
            S = Utils.copy(A);
            A = new byte[S.length + B.length];
            System.arraycopy(S, 0, A, 0, S.length);
            System.arraycopy(B, 0, A, S.length, B.length);
         }

         ByteArrayBuilder result = new ByteArrayBuilder();
         result.append(A);
         return result.subArray(0, length);
      }
   }

   private byte[] encodePassword() throws Exception {
      byte[] pw;
      if(this.password.length() == 0) {
         pw = AbstractRandom.EMPTY_BYTES;
      } else {
         // The password is encoded as UTF-16BE plus two trailing zero bytes, so "ab" becomes six
         // bytes. An empty password gives no bytes at all rather than just the two zeros.
         pw = new byte[(this.password.length() + 1) * 2];
         byte[] b = this.password.getBytes("UTF-16BE");
         System.arraycopy(b, 0, pw, 0, b.length);
      }

      return pw;
   }
}
