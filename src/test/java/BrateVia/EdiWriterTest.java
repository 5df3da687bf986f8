package BrateVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.junit.Test;

public class EdiWriterTest {

    /**
     * Records output bytes and error codes. Element events are ignored.
     */
    static class Events implements EdiListener {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final Vector<Integer> errors = new Vector<Integer>();
        public void onError(int code, String message) { errors.add(code); }
        public void onElement(int i, String id, int seg, String tag, String data, String comp, int pos) { }
        public void onOutput(byte[] bytes) { out.write(bytes, 0, bytes.length); }
        String text() { return out.toString(); }
    }

    @Test
    public void x12InterchangeCountsSegmentsTransactionsAndGroups() {
        Events ev = new Events();
        EdiWriter w = new EdiWriter(ev, null);
        w.config("Standard=X12");
        w.applyDocumentOption(true);
        w.startInterchange("202401021030");
        // Empty values become blank fields padded with spaces: 10 for the authorization and
        // security fields, 15 for the ids. The two empties after RECEIVER are filled from the
        // startInterchange time, as 240102 and 1030. Control number 42 is zero-padded to
        // 000000042.
        for (String v : "00,,00,,ZZ,SENDER,ZZ,RECEIVER,,,^,00501,42,0,P,:".split(",", -1)) {
            w.writeElement(v);
        }
        w.startFunctionalGroup();
        for (String v : "PO,SENDER,RECEIVER,20240102,1030,7,X,005010".split(",")) {
            w.writeElement(v);
        }
        w.startTransaction("850");
        w.writeElement("850");
        w.writeElement("0001");
        // The data string holds the remaining elements separated by '*'.
        w.writeSegment("BEG", null, "00*SA*PO1**20240102", false);
        // In X12 output a loop writes no marker, only its segments.
        w.startLoop("*");
        w.writeSegment("N1", null, null, false);
        w.writeElement("ST");
        w.writeElement("ACME");
        w.endLoop();
        w.startTransaction("850");
        w.writeElement("850");
        w.writeElement("0002");
        w.endInterchange();
        // SE counts ST through SE: ST, BEG, N1, SE gives 4, and the second transaction gives 2. GE
        // counts 2 transactions with group number 7, and IEA counts 1 group.
        assertEquals("ISA*00*          *00*          *ZZ*SENDER         *ZZ*RECEIVER       *240102*1030*^*00501*000000042*0*P*:~"
            + "GS*PO*SENDER*RECEIVER*20240102*1030*7*X*005010~ST*850*0001~BEG*00*SA*PO1**20240102~N1*ST*ACME~SE*4*0001~ST*850*0002~SE*2*0002~GE*2*7~IEA*1*000000042~", ev.text());
    }

    @Test
    public void edifactInterchangeEscapesRepeatsAndCounts() {
        Map<String, TransactionSchema> model = new HashMap<String, TransactionSchema>();
        // Version D97A is written in UNH as D:97A:UN.
        model.put("INVOIC", new TransactionSchema("INVOIC", "D97A")
            .add(new SegmentDefinition("BGM", 3)).add(new SegmentDefinition("FTX", 5)));
        Events ev = new Events();
        EdiWriter w = new EdiWriter(ev, model);
        w.startInterchange("202401021030");
        w.startElement();
        w.writeComponent("UNOC");
        w.writeComponent("4");
        w.endElement();
        w.writeElement("SENDER");
        w.writeElement("RECEIVER");
        // The empty element at this position is filled with the startInterchange time, as
        // 20240102:1030.
        w.writeElement("");
        w.writeElement("17");
        w.startTransaction("INVOIC");
        w.writeElement("1");
        // '+' in the data is the element separator, so it is escaped as ?+. The '*' here separates
        // elements in the data string.
        w.writeSegment("BGM", null, "380*INV+1*9", false);
        w.writeSegment("FTX", null, null, false);
        w.writeElement("AAI");
        w.writeElement("");
        w.writeElement("");
        w.startElement();
        w.writeComponent("A");
        w.writeComponent("B");
        // Components after this go into a repeat, joined by the UNA repetition character '*':
        // A:B*C.
        w.startRepeatingElement();
        w.writeComponent("C");
        w.endElement();
        w.endInterchange();
        // UNT+4 counts UNH, BGM, FTX and UNT. UNZ+1 counts one transaction, with reference 17.
        assertEquals("UNA:+.?*'UNB+UNOC:4+SENDER+RECEIVER+20240102:1030+17'UNH+1+INVOIC:D:97A:UN'"
            + "BGM+380+INV?+1+9'FTX+AAI+++A:B*C'UNT+4+1'UNZ+1+17'", ev.text());
        assertTrue(ev.errors.isEmpty());
    }

    @Test
    public void xmlFormWritesLoopsAsElements() {
        Events ev = new Events();
        EdiWriter w = new EdiWriter(ev, null);
        w.config("Standard=XML");
        w.startInterchange("");
        w.writeElement("S");
        w.startTransaction("850");
        w.writeSegment("BEG", null, "00", false);
        w.startLoop("N1Loop");
        // Element names are the segment tag plus a two-digit position, and & is escaped as &amp;.
        w.writeSegment("N1", null, "ST*A&B", false);
        w.endLoop();
        w.endInterchange();
        assertEquals("<?xml version=\"1.0\"?><Interchange type=\"Interchange\"><Interchange01 type=\"Element\">S</Interchange01>"
            + "<TransactionSet type=\"TransactionSet\"><TransactionSet01 type=\"Element\">850</TransactionSet01>"
            + "<BEG type=\"Segment\"><BEG01 type=\"Element\">00</BEG01></BEG><N1Loop type=\"Loop\">"
            + "<N1 type=\"Segment\"><N101 type=\"Element\">ST</N101><N102 type=\"Element\">A&amp;B</N102></N1>"
            + "</N1Loop></TransactionSet></Interchange>", ev.text());
    }

    @Test
    public void hl7MessageKeepsEncodingCharactersAndEscapesValues() {
        Events ev = new Events();
        EdiWriter w = new EdiWriter(ev, null);
        w.config("Standard=HL7");
        w.startInterchange("");
        w.startTransaction("ADT");
        // The MSH encoding characters are written as given. Inside data, ^ becomes \S\, and
        // segments end with \r.
        w.writeElement("^~\\&");
        w.writeElement("APP");
        w.writeSegment("PID", null, null, false);
        w.writeElement("1");
        w.writeElement("A^B");
        w.endInterchange();
        assertEquals("MSH|^~\\&|APP\rPID|1|A\\S\\B\r", ev.text());
    }

    @Test
    public void validationReportsMissingElementAndBrokenPairRule() {
        // P0304 pairs N103 with N104: if either is present, both must be.
        SegmentDefinition n1 = new SegmentDefinition("N1")
            .add(new SegmentPosition("N101", 98, "ID", 2, 3, true, false))
            .add(new SegmentPosition("N102", 93, "AN", 1, 60, false, false))
            .add(new SegmentPosition("N103", 66, "ID", 1, 2, false, false))
            .add(new SegmentPosition("N104", 67, "AN", 2, 80, false, false)).addRule("P0304");
        Map<String, TransactionSchema> model = new HashMap<String, TransactionSchema>();
        model.put("850", new TransactionSchema("850", "004010").add(n1));
        Events ev = new Events();
        EdiWriter w = new EdiWriter(ev, model);
        w.config("ValidationLevel=1");
        w.setCrossFieldValidationEnabled(true);
        w.startInterchange("");
        w.startTransaction("850");
        // N101 is empty and N103 has no N104, which gives 1020 then 1023. The pair rule is checked
        // only with cross-field validation enabled.
        w.writeSegment("N1", null, "*ACME*92", false);
        w.endInterchange();
        assertEquals("[1020, 1023]", ev.errors.toString());
    }
}
