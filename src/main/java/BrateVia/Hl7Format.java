package BrateVia;

/**
 * The HL7 v2 batch envelope: FHS (file), BHS (batch), MSH (message); FTS ends a file whose FHS was written.
 */
class Hl7Format extends EdiFormat {

    Hl7Format() {
        super(new Delimiters('|', '^', '\r', '~', '\\', '&'),
        new String[] {"FHS", "BHS", "MSH", "", "BTS", "FTS"}, new int[] {-1, -1, -1},
        "FHS 12 BHS 12 MSH 25 BTS 3 FTS 2");
    }

    @Override
    public int getStandard() {
        return 5;
    }

    @Override
    public boolean hasTransactionTrailer() {
        return false;
    }

    @Override
    public boolean hasInterchangeTrailer() {
        return registered.contains("FHS");
    }

    /**
     *  Fills an empty FHS-7 (file creation date/time).
     */
    @Override
    public void registerHeader(Segment header) {
        super.registerHeader(header);
        if (header.getTag().equals("FHS") && isEmptyAt(header, 5)) {
            fillDateTime(header, 5, -1, 0, 12);
        }
    }
}
