/*
 * Holds one lexed SQL token: a numeric kind, its text and its source offset. The shared
 * SUBQUERY_START and STATEMENT_END tokens carry offset -1. They can still be compared with lexed
 * tokens, because equality looks only at kind and text.
 */
package BrateVia;

/** A token of SQL text. text is its content (quotes removed), value the same; position is its offset. */
public final class Token {
    public static final int WORD = 0, QUOTED = 1, STRING = 2, NUMBER = 3, PARAMETER = 4, SYMBOL = 5, EOF = 6;

    public static final Token SUBQUERY_START = new Token(SYMBOL, "(", -1);
    public static final Token STATEMENT_END = new Token(SYMBOL, ";", -1);
    public static final Token TERMINATOR = STATEMENT_END;

    public final int type;
    public final String text;
    public final String value;
    public final int position;

    public Token(int type, String text, int position) {
        this.type = type;
        this.text = text;
        this.value = text;
        this.position = position;
    }

    /** An unquoted word equal to this keyword, case ignored. */
    public boolean matches(String keyword) {
        // A QUOTED token never matches, so a bracketed or double-quoted SELECT is read as a name,
        // not a keyword.
        return type == WORD && text.equalsIgnoreCase(keyword);
    }

    public boolean is(String symbol) {
        return type == SYMBOL && text.equals(symbol);
    }

    public boolean isIdentifier() {
        return type == WORD || type == QUOTED;
    }

    public boolean isEof() {
        return type == EOF;
    }

    public boolean isEnd() {
        return type == EOF;
    }

    @Override
    public boolean equals(Object o) {
        // Position is ignored, so a ';' lexed at any offset equals STATEMENT_END; TokenStream
        // relies on this to drop trailing semicolons.
        return o instanceof Token && ((Token) o).type == type && ((Token) o).text.equals(text);
    }

    @Override
    public int hashCode() {
        return type * 31 + text.hashCode();
    }

    @Override
    public String toString() {
        return text;
    }
}
