/*
 * Lexes a whole SQL string up front into a token list, then serves it to a parser through a
 * cursor. Whitespace and comments are skipped. Quoted text becomes STRING or QUOTED tokens, and
 * digits become NUMBER tokens. Words, @names and ? become WORD or PARAMETER tokens, and operators
 * become SYMBOL tokens. An EOF token always ends the list, so current, peek and next never run
 * past it. Parse errors come from ParseErrors, either while lexing or through expect and error.
 */
package BrateVia;

import java.util.ArrayList;
import java.util.List;

/**
 * The tokens of one SQL statement (a trailing ; is dropped). current/peek is the token at the cursor,
 * next/advance return it and move on; at the end they keep returning the EOF token.
 */
public final class TokenStream {
    /**
     * Two-character operators packed in pairs at even offsets. "=>" occurs at offset 1 and is
     * refused by the % 2 check below, so "a=>b" lexes as '=' then '>'.
     */
    private static final String SYMBOLS2 = "<=>=<>!=||";
    private static final String SYMBOLS1 = "(),.*=<>+-/%;";

    private final List<Token> tokens = new ArrayList<Token>();
    private int pos;

    public TokenStream(String sql) throws AdsConfigException {
        int i = 0, n = sql.length();
        while (i < n) {
            char c = sql.charAt(i);
            int start = i;
            if (Character.isWhitespace(c)) {
                i++;
            } else if (sql.startsWith("--", i)) {
                // Stops at the newline without consuming it; the next pass skips it as whitespace.
                // A comment with no newline runs to the end of the text.
                i = sql.indexOf('\n', i) < 0 ? n : sql.indexOf('\n', i);
            } else if (sql.startsWith("/*", i)) {
                // An unclosed block comment swallows the rest of the text without an error, unlike
                // an unclosed quote.
                i = sql.indexOf("*/", i) < 0 ? n : sql.indexOf("*/", i) + 2;
            } else if (c == '\'' || c == '"' || c == '`' || c == '[') {
                // Only single quotes make a STRING; double quotes, backticks and brackets make a
                // QUOTED identifier. A doubled closing character stands for one, e.g. 'it''s'
                // gives it's and [a]]b] gives a]b.
                char close = c == '[' ? ']' : c;
                StringBuilder sb = new StringBuilder();
                for (i++; ; i++) {
                    if (i >= n) {
                        throw ParseErrors.error("Unclosed quote at position " + start + ".");
                    } else if (sql.charAt(i) == close && i + 1 < n && sql.charAt(i + 1) == close) {
                        sb.append(close);
                        i++;
                    } else if (sql.charAt(i) == close) {
                        break;
                    } else {
                        sb.append(sql.charAt(i));
                    }
                }
                // Steps past the closing quote that ended the loop.
                i++;
                tokens.add(new Token(c == '\'' ? Token.STRING : Token.QUOTED, sb.toString(), start));
            } else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(sql.charAt(i + 1)))) {
                while (i < n && (Character.isDigit(sql.charAt(i)) || sql.charAt(i) == '.')) {
                    i++;
                }
                if (i < n && (sql.charAt(i) == 'e' || sql.charAt(i) == 'E')) {
                    i += i + 1 < n && (sql.charAt(i + 1) == '+' || sql.charAt(i + 1) == '-') ? 2 : 1;
                    while (i < n && Character.isDigit(sql.charAt(i))) {
                        i++;
                    }
                }
                tokens.add(new Token(Token.NUMBER, sql.substring(start, i), start));
            } else if (isWordChar(c) || c == '@') {
                for (i++; i < n && isWordChar(sql.charAt(i)); i++) {
                }
                tokens.add(new Token(c == '@' ? Token.PARAMETER : Token.WORD, sql.substring(start, i), start));
            } else if (c == '?') {
                tokens.add(new Token(Token.PARAMETER, "?", i++));
            } else if (i + 1 < n && SYMBOLS2.contains(sql.substring(i, i + 2)) && SYMBOLS2.indexOf(sql.substring(i, i + 2)) % 2 == 0) {
                tokens.add(new Token(Token.SYMBOL, sql.substring(i, i + 2), i));
                i += 2;
            } else if (SYMBOLS1.indexOf(c) >= 0) {
                tokens.add(new Token(Token.SYMBOL, String.valueOf(c), i++));
            } else {
                throw ParseErrors.error("Unexpected character '" + c + "' at position " + i + ".");
            }
        }
        // Only semicolons at the very end are removed; a ';' between two statements stays as a
        // SYMBOL token.
        while (!tokens.isEmpty() && tokens.get(tokens.size() - 1).equals(Token.STATEMENT_END)) {
            tokens.remove(tokens.size() - 1);
        }
        // Appended unconditionally at offset n, so even empty SQL yields one token and index pos
        // is always valid.
        tokens.add(new Token(Token.EOF, "", n));
    }

    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '#' || c == '$';
    }

    public Token current() {
        return tokens.get(pos);
    }

    public Token peek() {
        return tokens.get(pos);
    }

    public Token peek(int ahead) {
        // Clamped to the last index, so looking past the end gives the EOF token, e.g. peek(5) on
        // two remaining tokens.
        return tokens.get(Math.min(pos + ahead, tokens.size() - 1));
    }

    public Token next() {
        Token t = tokens.get(pos);
        // The cursor never moves past EOF, so repeated calls at the end keep returning it.
        if (!t.isEof()) {
            pos++;
        }
        return t;
    }

    public Token advance() {
        return next();
    }

    public boolean atEnd() {
        return current().isEof();
    }

    public boolean isEnd() {
        return atEnd();
    }

    /** Moves past the current token if it is this keyword or symbol. */
    public boolean accept(String keywordOrSymbol) {
        // A keyword must be an unquoted WORD (case ignored), a symbol an exact SYMBOL. EOF matches
        // neither, so pos cannot pass the EOF token here.
        if (current().matches(keywordOrSymbol) || current().is(keywordOrSymbol)) {
            pos++;
            return true;
        }
        return false;
    }

    public Token expect(String keywordOrSymbol) throws AdsConfigException {
        Token t = current();
        if (!accept(keywordOrSymbol)) {
            // The message names the end of the statement instead of the empty EOF text when
            // nothing is left.
            throw error(t.isEof() ? "Expected '" + keywordOrSymbol + "' but the statement ended prematurely."
                    : "Expected '" + keywordOrSymbol + "' but found '" + t.text + "'.");
        }
        return t;
    }

    public Token expectKeyword(String keyword) throws AdsConfigException {
        return expect(keyword);
    }

    public AdsConfigException error(String message) {
        return ParseErrors.error(message);
    }
}
