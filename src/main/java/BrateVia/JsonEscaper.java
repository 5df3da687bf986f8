/*
 * Escapes a string for a JSON string literal: quote, backslash, forward slash and the six named
 * control characters become two-character escapes, and every other character is copied as is.
 * escape sizes a new buffer to the input and delegates to escapeInto, which appends to a caller's
 * buffer. Null input gives null or no output.
 */
package BrateVia;

class JsonEscaper {
    public static String escape(String in) {
        if (in == null) {
            return in;
        }

        StringBuffer escapedVal = new StringBuffer(in.length());

        escapeInto(in, escapedVal);
        return escapedVal.toString();
    }

    public static void escapeInto(String in, StringBuffer out) {
        if ((null == in) || (null == out)) {
            return;
        }

        for (int i = 0; i < in.length(); i++) {
            char ch = in.charAt(i);

            // For example, a"b/c becomes a\"b\/c.
            if (ch == '\"') {
                out.append("\\\"");
            } else if (ch == '\n') {
                out.append("\\n");
            } else if (ch == '\r') {
                out.append("\\r");
            } else if (ch == '\t') {
                out.append("\\t");
            } else if (ch == '\b') {
                out.append("\\b");
            } else if (ch == '\f') {
                out.append("\\f");
            } else if (ch == '/') {
                out.append("\\/");
            } else if (ch == '\\') {
                out.append("\\\\");
            } else {
                out.append(ch);
            }
        }
    }
}
