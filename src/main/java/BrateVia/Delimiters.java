/*
 * Holds an EDI standard's separator characters and escapes text so none of them can be read as
 * structure; a zero character stands for a separator the standard lacks.
 */
package BrateVia;

/**
 * The separator characters of an EDI standard; 0 means none.
 */
public class Delimiters {

    private char elementDelimiter;
    private char componentDelimiter;
    private char segmentDelimiter;
    private char repetitionChar;
    private char releaseChar;
    private char subComponentDelimiter;

    /**
     * Arguments follow the field order; pass 0 for a separator the standard does not have.
     */
    public Delimiters(char element, char component, char segment, char repetition, char release, char subComponent) {
        this.elementDelimiter = element;
        this.componentDelimiter = component;
        this.segmentDelimiter = segment;
        this.repetitionChar = repetition;
        this.releaseChar = release;
        this.subComponentDelimiter = subComponent;
    }

    public char getElementDelimiter() { return elementDelimiter; }
    public void setElementDelimiter(char c) { elementDelimiter = c; }
    public char getComponentDelimiter() { return componentDelimiter; }
    public void setComponentDelimiter(char c) { componentDelimiter = c; }
    public char getSegmentDelimiter() { return segmentDelimiter; }
    public void setSegmentDelimiter(char c) { segmentDelimiter = c; }
    public char getRepetitionChar() { return repetitionChar; }
    public void setRepetitionChar(char c) { repetitionChar = c; }
    public char getReleaseChar() { return releaseChar; }
    public void setReleaseChar(char c) { releaseChar = c; }
    public char getSubComponentDelimiter() { return subComponentDelimiter; }

    /**
     *  Appends a value, escaping the separators in it: HL7 escape sequences (\F\ \S\ \T\ \R\ \E\)
     *  when there is a sub-component separator, else the release character before each one.
     */
    public void escape(String value, StringBuilder out) {
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (subComponentDelimiter != 0) {
                // The position in this list picks the escape letter below: element F, component S,
                // sub-component T, repetition R, release E; with HL7's | ^ & ~ \ the value "a^b"
                // becomes "a\S\b".
                int k = new String(new char[] {elementDelimiter, componentDelimiter, subComponentDelimiter, repetitionChar, releaseChar}).indexOf(c);
                if (k >= 0) {
                    out.append(releaseChar).append("FSTRE".charAt(k)).append(releaseChar);
                    continue;
                }
            } else if ((releaseChar != 0) && ((c == elementDelimiter) || (c == componentDelimiter) || (c == segmentDelimiter)
                    || (c == repetitionChar) || (c == releaseChar))) {
                out.append(releaseChar);
            }
            out.append(c);
        }
    }

    /**
     *  True when the value holds one of the separators.
     */
    public boolean isDelimiter(char c) {
        // Zero never counts, so unset separators match nothing; the release character is not among
        // those checked.
        return (c != 0) && ((c == elementDelimiter) || (c == componentDelimiter) || (c == segmentDelimiter)
                || (c == repetitionChar) || (c == subComponentDelimiter));
    }
}
