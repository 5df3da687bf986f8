package BrateVia;

/**
 * The ASC X12 envelope: ISA/GS/ST, SE/GE/IEA.
 */
public class X12Format extends EdiFormat {

    private static final int[] ISA_WIDTHS = {2, 10, 2, 10, 2, 15, 2, 15, 6, 4, 1, 5, 9, 1, 1, 1};

    private boolean padHeader;
    private int options;
    private String version = "";

    public X12Format() {
        super(new Delimiters('*', ':', '~', '^', (char)0, (char)0),
        new String[] {"ISA", "GS", "ST", "SE", "GE", "IEA"}, new int[] {12, 5, 1},
        "ISA 16 GS 8 ST 3 SE 2 GE 2 IEA 2 TA1 5");
    }

    @Override
    public int getStandard() {
        return 2;
    }

    /**
     *  When enabled the ISA elements are padded to their fixed widths.
     */
    public void setOption(boolean enabled) {
        padHeader = enabled;
    }

    /**
     *  The writer's options: 1 rejects values holding a delimiter (X12 has no release character).
     */
    public void setOptions(int options) {
        this.options = options;
    }

    /**
     *  Repeated elements exist from version 00402 (ISA12) on.
     */
    @Override
    public boolean supportsRepetition() {
        return (version.length() == 0) || (version.compareTo("00402") >= 0);
    }

    @Override
    public void registerHeader(Segment header) {
        super.registerHeader(header);
        if (header.getTag().equals("ISA")) {
            if (isEmptyAt(header, 8)) {
                fillDateTime(header, 8, -1, 2, 8);
            }
            if (isEmptyAt(header, 9)) {
                fillDateTime(header, 9, -1, 8, 12);
            }
            version = (header.getElementCount() > 11) ? header.getElement(11).getValue().trim() : "";
        }
    }

    /**
     *  ST01 is set to the transaction set code.
     */
    @Override
    public void buildTransactionHeader(TransactionSchema schema, String docCode, Segment segment) {
        super.buildTransactionHeader(schema, docCode, segment);
        segment.setElement(0, docCode);
    }

    /**
     *  Appends the segment.  When there is neither a segment delimiter nor a suffix, segments end with a newline.
     */
    public void format(Segment segment, String suffix, boolean includeEmpty, boolean expandQualifiers, StringBuilder raw) {
        boolean isa = segment.getTag().equals("ISA");
        if (((options & 1) != 0) && !isa && segment.containsDelimiter(delimiters)) {
            throw new EdiException(1010, "A value of segment " + segment.getTag() + " holds a delimiter.");
        }
        if (padHeader && isa) {
            for (int i = 0; i < Math.min(segment.getElementCount(), ISA_WIDTHS.length); i++) {
                String v = segment.getElement(i).getValue();
                while (v.length() < ISA_WIDTHS[i]) {
                    v = (i == 12) ? "0" + v : v + " ";
                }
                segment.setElement(i, v);
            }
        }
        segment.format(delimiters, 0, includeEmpty, raw);
        if ((delimiters.getSegmentDelimiter() == 0) && (suffix.length() == 0)) {
            raw.append('\n');
        }
    }
}
