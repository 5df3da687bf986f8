package BrateVia;

/**
 * The UN/EDIFACT envelope: UNA, UNB/UNG/UNH, UNT/UNE/UNZ.
 */
public class EdifactFormat extends EdiFormat {

    private String syntaxVersion = "4";

    public EdifactFormat() {
        super(new Delimiters('+', ':', '\'', '*', '?', (char)0),
        new String[] {"UNB", "UNG", "UNH", "UNT", "UNE", "UNZ"}, new int[] {4, 4, 0},
        "UNB 11 UNG 8 UNH 7 UNT 2 UNE 2 UNZ 2");
    }

    @Override
    public int getStandard() {
        return 1;
    }

    public String getSyntaxVersion() {
        return syntaxVersion;
    }

    public void setSyntaxVersion(String version) {
        syntaxVersion = version;
    }

    /**
     *  Repeated elements exist from syntax version 4 on.
     */
    @Override
    public boolean supportsRepetition() {
        return syntaxVersion.compareTo("4") >= 0;
    }

    @Override
    public String getServiceStringAdvice() {
        Delimiters d = delimiters;
        char rep = (d.getRepetitionChar() == 0) ? ' ' : d.getRepetitionChar();
        return "UNA" + d.getComponentDelimiter() + d.getElementDelimiter() + '.' + d.getReleaseChar() + rep + d.getSegmentDelimiter();
    }

    /**
     *  Fills an empty UNB04 with the creation date (CCYYMMDD from syntax 4, else YYMMDD) and time.
     */
    @Override
    public void registerHeader(Segment header) {
        super.registerHeader(header);
        if (header.getTag().equals("UNB") && isEmptyAt(header, 3)) {
            fillDateTime(header, 3, 0, (syntaxVersion.compareTo("4") >= 0) ? 0 : 2, 8);
            fillDateTime(header, 3, 1, 8, 12);
        }
    }

    /**
     *  UNH02 is set to the message identifier: type, version and release (from the schema's version, e.g. D97A)
     *  and the controlling agency.
     */
    @Override
    public void buildTransactionHeader(TransactionSchema schema, String docCode, Segment segment) {
        super.buildTransactionHeader(schema, docCode, segment);
        String version = (schema == null) ? "" : schema.getVersion();
        segment.setComponent(1, 0, docCode);
        segment.setComponent(1, 1, (version.length() > 0) ? version.substring(0, 1) : "");
        segment.setComponent(1, 2, (version.length() > 1) ? version.substring(1) : "");
        segment.setComponent(1, 3, controllingAgency);
    }
}
