package BrateVia;

import java.util.Vector;

/**
 * Builds the markup of the XML form of an interchange.  A start tag is begun, given attributes,
 * named by its first value and closed; later values are its text.  The text is taken with drain().
 */
public class XmlWriter {

    private final EdiListener listener;
    private final StringBuilder out = new StringBuilder();
    private final Vector<String> open = new Vector<String>();
    private StringBuilder attributes;
    private String tagName;
    private boolean indent;
    private boolean afterEnd;

    /**
     *  @param listener receives the writer's errors
     *  @param dataModel the writer's document model (not used by the markup)
     */
    public XmlWriter(EdiListener listener, Object dataModel) {
        this.listener = listener;
    }

    void setIndent(boolean value) {
        indent = value;
    }

    public void beginElement() {
        closeStartTag();
        attributes = new StringBuilder();
        tagName = null;
    }

    /**
     *  Adds an attribute to the open start tag; quote 1 uses apostrophes, otherwise quotation marks.
     */
    public void writeAttribute(String name, String value, int quote) {
        char q = (quote == 1) ? '\'' : '"';
        attributes.append(' ').append(name).append('=').append(q).append(escape(value)).append(q);
    }

    /**
     *  Names the open start tag, or writes text in the current element.
     */
    public void writeValue(String text) {
        if ((attributes != null) && (tagName == null)) {
            tagName = text;
        } else {
            closeStartTag();
            out.append(escape(text));
            afterEnd = false;
        }
    }

    public void closeStartTag() {
        if (attributes == null) {
            return;
        }
        newLine(open.size());
        out.append('<').append(tagName).append(attributes).append('>');
        open.add(tagName);
        attributes = null;
        afterEnd = false;
    }

    /**
     *  Ends the value of the current element.
     */
    public void endValue() {
        closeStartTag();
    }

    public void endElement() {
        closeStartTag();
        if (open.isEmpty()) {
            if (listener != null) {
                listener.onError(1010, "No XML element is open.");
            }
            throw new EdiException(1010, "No XML element is open.");
        }
        String name = open.remove(open.size() - 1);
        if (afterEnd) {
            newLine(open.size());
        }
        out.append("</").append(name).append('>');
        afterEnd = true;
    }

    /**
     *  Returns the markup written since the last call.
     */
    String drain() {
        String s = out.toString();
        out.setLength(0);
        return s;
    }

    private void newLine(int depth) {
        if (indent) {
            out.append('\n');
            for (int i = 0; i < depth; i++) {
                out.append("  ");
            }
        }
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }
}
