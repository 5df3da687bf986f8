package BrateVia;

import java.util.Hashtable;
import java.util.Vector;

/**
 * An EDI standard's envelope: its delimiters, header and trailer segments and control numbers.
 * Standards: 1 EDIFACT, 2 X12, 5 HL7, 6 XML.
 */
public abstract class EdiFormat {

    protected final Delimiters delimiters;
    protected String creationDateTime = "";
    protected String controllingAgency = "";
    /** Tags of the header segments written in the current interchange. */
    protected final Vector<String> registered = new Vector<String>();
    private final String[] tags;
    private final int[] controls;
    private final Hashtable<String, SegmentDefinition> envelope = new Hashtable<String, SegmentDefinition>();

    /**
     *  @param tags interchange, group and transaction header tags, then transaction, group and interchange trailer tags
     *  @param controls position of the control number in each header (-1: none), copied into its trailer
     *  @param envelope "TAG count" pairs of the envelope segments, e.g. "ISA 16 GS 8"
     */
    protected EdiFormat(Delimiters delimiters, String[] tags, int[] controls, String envelope) {
        this.delimiters = delimiters;
        this.tags = tags;
        this.controls = controls;
        String[] spec = envelope.trim().split("\\s+");
        for (int i = 0; i + 1 < spec.length; i += 2) {
            this.envelope.put(spec[i], new SegmentDefinition(spec[i], Integer.parseInt(spec[i + 1])));
        }
    }

    public static EdiFormat create(int standard) {
        switch (standard) {
        case 1:
            return new EdifactFormat();
        case 2:
            return new X12Format();
        case 5:
            return new Hl7Format();
        case 6:
            return new XmlFormat();
        default:
            throw new EdiException(1010, "Unknown EDI standard: " + standard);
        }
    }

    public abstract int getStandard();

    public Delimiters getDelimiters() {
        return delimiters;
    }

    /**
     *  Length of the end mark the format itself gives each segment besides the segment delimiter.
     */
    public int getSuffixLength() {
        return 0;
    }

    /**
     *  Sets the date and time (yyyyMMddHHmm) put into the empty date/time elements of the interchange header.
     */
    public void setCreationDateTime(String value) {
        creationDateTime = (value == null) ? "" : value;
    }

    public void setControllingAgency(String agency) {
        controllingAgency = agency;
    }

    /**
     *  Text written before the interchange (EDIFACT UNA, XML declaration).
     */
    public String getServiceStringAdvice() {
        return "";
    }

    public boolean supportsRepetition() {
        return true;
    }

    public boolean hasInterchangeHeader() {
        return true;
    }

    public boolean hasTransactionHeader() {
        return true;
    }

    public boolean hasTransactionTrailer() {
        return true;
    }

    public boolean hasInterchangeTrailer() {
        return true;
    }

    /**
     *  The definition of an envelope segment, null for others.
     */
    public SegmentDefinition findSegmentDefinition(String tag) {
        return envelope.get(tag);
    }

    /**
     *  Called when a header segment is written.
     */
    public void registerHeader(Segment header) {
        registered.add(header.getTag());
    }

    public void buildInterchangeHeader(Segment segment) {
        registered.clear();
        start(segment, tags[0]);
    }

    public void buildGroupHeader(Segment segment) {
        start(segment, tags[1]);
    }

    public void buildTransactionHeader(TransactionSchema schema, String docCode, Segment segment) {
        start(segment, tags[2]);
    }

    public void buildTransactionTrailer(TransactionSchema schema, Segment header, Segment segment, int segmentCount) {
        end(segment, tags[3], segmentCount, header, controls[2]);
    }

    public void buildGroupTrailer(Segment header, Segment segment, int transactionCount) {
        end(segment, tags[4], transactionCount, header, controls[1]);
    }

    public void buildInterchangeTrailer(Segment header, Segment segment, int count) {
        end(segment, tags[5], count, header, controls[0]);
    }

    private void start(Segment segment, String tag) {
        SegmentDefinition def = envelope.get(tag);
        if (def != null) {
            segment.setDefinition(def);
        } else {
            segment.setName(tag);
        }
    }

    private void end(Segment segment, String tag, int count, Segment header, int control) {
        start(segment, tag);
        segment.setElement(0, "" + count);
        if ((control >= 0) && (header != null) && (control < header.getElementCount())) {
            segment.setElement(1, header.getElement(control).getValue());
        }
    }

    protected static boolean isEmptyAt(Segment header, int position) {
        return (position >= header.getElementCount()) || header.getElement(position).isEmpty();
    }

    /**
     *  Sets an element (or component) of the header from part of the creation date/time.
     */
    protected void fillDateTime(Segment header, int position, int component, int from, int to) {
        if (creationDateTime.length() < to) {
            return;
        }
        if (component < 0) {
            header.setElement(position, creationDateTime.substring(from, to));
        } else {
            header.setComponent(position, component, creationDateTime.substring(from, to));
        }
    }
}
