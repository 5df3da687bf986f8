package BrateVia;

/**
 * The XML form of an interchange: &lt;Interchange&gt;, &lt;FunctionalGroup&gt; and &lt;TransactionSet&gt; hold
 * their header elements and content; segments, elements, composites and components are elements
 * whose kind is given by the attribute named rootName.
 */
public class XmlFormat extends EdiFormat {

    /** Name of the attribute giving each element's kind (Segment, Element, Composite, Component, Loop...). */
    public String rootName = "type";

    private boolean indent;
    private XmlWriter writer;
    private Segment openedHeader;

    public XmlFormat() {
        super(new Delimiters((char)0, (char)0, (char)0, '*', (char)0, (char)0),
        new String[] {"Interchange", "FunctionalGroup", "TransactionSet", "/TransactionSet", "/FunctionalGroup", "/Interchange"},
        new int[] {-1, -1, -1}, "");
    }

    @Override
    public int getStandard() {
        return 6;
    }

    /**
     *  Each segment ends with its end tag.
     */
    @Override
    public int getSuffixLength() {
        return 1;
    }

    @Override
    public String getServiceStringAdvice() {
        return "<?xml version=\"1.0\"?>";
    }

    /**
     *  When enabled the markup is indented, one element a line.
     */
    public void setOption(boolean enabled) {
        indent = enabled;
    }

    public void setWriter(XmlWriter writer) {
        this.writer = writer;
    }

    /**
     *  The first element of the transaction set is set to its code.
     */
    @Override
    public void buildTransactionHeader(TransactionSchema schema, String docCode, Segment segment) {
        super.buildTransactionHeader(schema, docCode, segment);
        segment.setElement(0, docCode);
    }

    @Override
    public void registerHeader(Segment header) {
        super.registerHeader(header);
        openedHeader = header;
    }

    /**
     *  Appends the markup of a segment: a header opens its element, a trailer (named "/...") closes it.
     *  With expandQualifiers, elements with a known qualifier value get a desc attribute.
     */
    public void format(Segment segment, boolean includeEmpty, boolean expandQualifiers, StringBuilder raw, XmlWriter w) {
        setWriter(w);
        w.setIndent(indent);
        String name = segment.getName();
        if (name.startsWith("/")) {
            w.endElement();
        } else {
            boolean header = (segment == openedHeader);
            open(w, header ? name : "Segment", name, null);
            int count = segment.countWritten(includeEmpty);
            for (int i = 0; i < count; i++) {
                SegmentData e = segment.getElement(i);
                for (int r = 0; r < e.getRepetitionCount(); r++) {
                    e.selectRepetition(r);
                    Component rep = e.current();
                    SegmentPosition p = e.getPosition();
                    String desc = (expandQualifiers && (p != null)) ? p.describe(rep.getValue()) : null;
                    open(w, (rep.getComponentCount() > 0) ? "Composite" : "Element", e.getName(), desc);
                    writeParts(w, rep, e.getName(), "Component");
                    w.endElement();
                }
            }
            if (!header) {
                w.endElement();
            }
        }
        raw.append(w.drain());
    }

    private void open(XmlWriter w, String kind, String name, String desc) {
        w.beginElement();
        w.writeAttribute(rootName, kind, 2);
        if (desc != null) {
            w.writeAttribute("desc", desc, 2);
        }
        w.writeValue(name);
        w.closeStartTag();
    }

    private void writeParts(XmlWriter w, Component c, String name, String kind) {
        if (c.getComponentCount() == 0) {
            w.writeValue(c.getValue());
            return;
        }
        for (int i = 0; i < c.getComponentCount(); i++) {
            String partName = name + ((i < 9) ? "0" : "") + (i + 1);
            open(w, kind, partName, null);
            writeParts(w, c.getComponent(i), partName, "SubComponent");
            w.endElement();
        }
    }
}
