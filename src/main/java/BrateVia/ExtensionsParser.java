/*
 * Parses an implicitly [1]-tagged list of X.509 extensions into three parallel lists, where entry
 * i of oids, critical and values describes the same extension.
 */
package BrateVia;

import java.util.ArrayList;
import java.util.List;

/**
 * The [1] IMPLICIT Extensions: each Extension is
 * SEQUENCE { extnID OID, critical BOOLEAN DEFAULT FALSE, extnValue OCTET STRING }.
 */
class ExtensionsParser extends Asn1Element
{
   List<String> oids = new ArrayList<String>();
   List<Boolean> critical = new ArrayList<Boolean>();
   List<byte[]> values = new ArrayList<byte[]>();

   public ExtensionsParser()
   {
      expectedTag = 0xA1;
   }

   @Override
   protected int parseContents(final byte[] c, final int offset)
   {
      int off = offset;
      // Each extension is a SEQUENCE read as OID, an optional BOOLEAN and an OCTET STRING. When no
      // 0x01 tag follows the OID, critical keeps its DEFAULT of false, and a present BOOLEAN
      // counts as true only for a single nonzero byte.
      while (hasMore(c, off)) {
         SequenceParser ext = new SequenceParser();
         ext.expectedTag = 0x30;
         off = ext.parse(c, off);
         byte[] e = ext.value;
         AlgorithmParser id = new AlgorithmParser();
         id.expectedTag = 0x06;
         int p = id.parse(e, 0);
         boolean crit = false;
         if (p < e.length && (e[p] & 0xFF) == 0x01) {
            SequenceParser b = new SequenceParser();
            p = b.parse(e, p);
            crit = b.value.length == 1 && b.value[0] != 0;
         }
         SequenceParser value = new SequenceParser();
         value.expectedTag = 0x04;
         // The OCTET STRING must end the SEQUENCE, and any bytes left after it raise an error.
         if (value.parse(e, p) != e.length) {
            throw error("Unexpected data in an extension");
         }
         this.oids.add(id.oid);
         this.critical.add(crit);
         this.values.add(value.value);
      }
      return this.finish(c, off);
   }
}
