/*
 * Keeps an EDI writer's format, validation level and option bits, and reads or writes them as
 * named settings. config wraps the text in a ParameterSet for getProperty, which subclasses can
 * extend. Subclasses reach the format and delimiters through getters and look up transaction
 * schemas in a map data model. They also get empty hooks for errors, element data and disposal.
 */
package BrateVia;

import java.util.Map;

/**
 * Base of the EDI writer: the standard (format), its delimiters, the settings and the event hooks.
 * The data model maps transaction set codes to their TransactionSchema.
 */
public abstract class BaseEdiWriter implements AutoCloseable {

    /**
     * The position is the standard code that EdiFormat.create takes and getStandard returns. Codes
     * 0, 3 and 4 have empty names, so the Standard setter never selects them.
     */
    private static final String[] STANDARDS = {"", "EDIFACT", "X12", "", "", "HL7", "XML"};

    protected Object dataModel;
    /**
     * A new writer works with EDIFACT until Standard is set.
     */
    private EdiFormat format = new EdifactFormat();
    private int validationLevel;
    private int options;

    protected BaseEdiWriter(Object dataModel) {
        this.dataModel = dataModel;
    }

    /**
     *  Reads ("Name") or writes ("Name=value") a setting.
     */
    public String config(String setting) throws EdiException {
        // Goes through getProperty, so an override there also serves config.
        return getProperty(new ParameterSet(setting));
    }

    @Override
    public void close() {
        dispose(true);
    }

    public void dispose(boolean disposing) {
    }

    public void onError(int statusCode, String statusMessage) {
    }

    public void onElementData(int elementId, String elementDescription, int segmentIdx, String segmentTag,
            String prevSegmentTag, String elementData, String compositeData, int elementPosition,
            int elementOccurrence, int componentOccurrence) {
    }

    protected EdiFormat getFormat() {
        return format;
    }

    /**
     *  The standard: 1 EDIFACT, 2 X12, 5 HL7, 6 XML.
     */
    protected int formatType() {
        return format.getStandard();
    }

    protected Delimiters getDelimiters() {
        return format.getDelimiters();
    }

    protected int getOptions() {
        return options;
    }

    protected int getValidationLevel() {
        return validationLevel;
    }

    /**
     *  State 0 starts over with a new format of the current standard (its default delimiters).
     */
    protected void setState(int state) {
        if (state == 0) {
            // Any other state leaves the format and the delimiters set on it unchanged.
            format = EdiFormat.create(format.getStandard());
        }
    }

    protected TransactionSchema findSchema(String docCode) {
        // Null when the model is not a Map or holds no entry for the code.
        return (dataModel instanceof Map) ? (TransactionSchema)((Map)dataModel).get(docCode) : null;
    }

    protected int compare(String a, String b) {
        // Ordinal and case-sensitive: "B" sorts before "a", since 66 < 97.
        return a.compareTo(b);
    }

    protected char getCharValue(ParameterSet parameters) throws EdiException {
        return getDelimiterValue(parameters, false);
    }

    /**
     *  A delimiter setting: one character, an escape (\r \n \t) or a code ("0x1D", "#29"); empty gives 0 when allowed.
     */
    protected char getDelimiterValue(ParameterSet parameters, boolean allowEmpty) throws EdiException {
        String v = parameters.getString();
        if (v.length() == 0) {
            if (allowEmpty) {
                return 0;
            }
            throw new EdiException(1010, "A value is required for " + parameters.getName() + ".");
        }
        // Escapes become real characters before the length check, so the text \r counts as one
        // character.
        v = v.replace("\\r", "\r").replace("\\n", "\n").replace("\\t", "\t");
        if (v.length() == 1) {
            return v.charAt(0);
        }
        if (v.startsWith("0x") || v.startsWith("#")) {
            // "#29" parses as decimal 29 and "0x1D" as hex, also 29. Uppercase "0X" fails through
            // to the error below, and a malformed number throws NumberFormatException from
            // parseInt.
            return (char)Integer.parseInt(v.substring(v.startsWith("#") ? 1 : 2), v.startsWith("#") ? 10 : 16);
        }
        throw new EdiException(1010, "Invalid delimiter for " + parameters.getName() + ": " + v);
    }

    /**
     *  Standard (EDIFACT, X12, HL7, XML), ValidationLevel (0 none) and Options (see X12Format.setOptions).
     */
    protected String getProperty(ParameterSet parameters) throws EdiException {
        if (parameters.isNamed("Standard")) {
            if (parameters.isGet()) {
                return STANDARDS[formatType()];
            }
            for (int i = 0; i < STANDARDS.length; i++) {
                // The name is trimmed and matched ignoring case, and empty names are skipped. The
                // matching index builds a new format that replaces the previous one.
                if ((STANDARDS[i].length() > 0) && STANDARDS[i].equalsIgnoreCase(parameters.getString().trim())) {
                    format = EdiFormat.create(i);
                    return "";
                }
            }
            throw new EdiException(1010, "Unknown EDI standard: " + parameters.getString());
        } else if (parameters.isNamed("ValidationLevel")) {
            if (parameters.isGet()) {
                return "" + validationLevel;
            }
            // Stored without a range check.
            validationLevel = parameters.getInt();
        } else if (parameters.isNamed("Options")) {
            if (parameters.isGet()) {
                return "" + options;
            }
            options = parameters.getInt();
        } else {
            // Any name other than these three throws error 100.
            throw new EdiException(100, "Unknown setting: " + parameters.getName());
        }
        return "";
    }
}
