package BrateVia;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Vector;

import javax.xml.XMLConstants;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an XML document and passes each element's start (with its attributes) and end (with its text)
 * to the subclass.  An element is "empty" when nothing comes between its start and end tags.
 */
abstract class XmlElementHandler extends DefaultHandler implements NamespaceTarget
{
   protected final Object node;
   protected final Object parent;

   private final Vector<StringBuilder> texts = new Vector<StringBuilder>();
   private String[] pending;
   private Attributes attributes = new AttributesImpl();
   private String text = "";
   private NamespaceList elementNamespaces;
   private NamespaceList attributeNamespaces;

   /**
    * @param node the document: a String, byte[] or InputStream
    * @param parent the owner
    */
   public XmlElementHandler(Object node, Object parent)
   {
      this.node = node;
      this.parent = parent;
   }

   public abstract void startElement(String namespaceURI, String localName, String qName, boolean empty);

   public abstract void endElement(String namespaceURI, String localName, String qName, boolean empty);

   @Override
   public void setElementNamespaces(NamespaceList namespaces)
   {
      elementNamespaces = namespaces;
   }

   @Override
   public void setAttributeNamespaces(NamespaceList namespaces)
   {
      attributeNamespaces = namespaces;
   }

   /**
    * Reads the document.
    */
   public void parse() throws EdiException
   {
      try
      {
         SAXParserFactory factory = SAXParserFactory.newInstance();
         factory.setNamespaceAware(true);
         // These features stop the parser reading external entities or DTDs, so nothing outside
         // the given document is read. A parser that does not support one of them fails here with
         // error 1013.
         factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
         factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
         factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
         // A String is read as characters; for bytes and streams the parser detects the encoding.
         // Any other node type fails the cast and is reported as 1013.
         InputSource source = (node instanceof String) ? new InputSource(new StringReader((String)node))
               : new InputSource((node instanceof byte[]) ? new ByteArrayInputStream((byte[])node) : (InputStream)node);
         factory.newSAXParser().parse(source, this);
      }
      catch (Exception e)
      {
         throw new EdiException(1013, "Cannot read the XML document: " + EdiException.describe(e));
      }
   }

   /**
    * The text of the element that ends.
    */
   protected String getText()
   {
      return text;
   }

   /**
    * An attribute of the element that starts, null when it has none.
    */
   protected String getAttribute(String name)
   {
      return attributes.getValue(name);
   }

   @Override
   public void startPrefixMapping(String prefix, String uri)
   {
      // Prefixes are recorded only once a list has been set.
      if (elementNamespaces != null)
         elementNamespaces.add(prefix, uri);
   }

   @Override
   public void startElement(String uri, String localName, String qName, Attributes atts)
   {
      // A start is held back until the next event, so it is known whether the element is empty.
      // Character data or a child start flushes it with false, and its own end flushes it with
      // true.
      flush(false);
      pending = new String[] {uri, localName, qName};
      // Copied because SAX may reuse its Attributes object after this call returns.
      attributes = new AttributesImpl(atts);
      // One buffer for each open element. Text goes to the innermost one, so an element's text
      // leaves out its children's text.
      texts.add(new StringBuilder());
      for (int i = 0; (attributeNamespaces != null) && (i < atts.getLength()); i++)
      {
         String q = atts.getQName(i);
         int colon = q.indexOf(':');
         // Only prefixed attributes whose prefix is not yet known are added; xmlns declarations
         // are skipped.
         if ((colon > 0) && !q.startsWith("xmlns") && (attributeNamespaces.indexOf(q.substring(0, colon)) < 0))
            attributeNamespaces.add(q.substring(0, colon), atts.getURI(i));
      }
   }

   @Override
   public void characters(char[] ch, int start, int length)
   {
      flush(false);
      if (!texts.isEmpty())
         texts.lastElement().append(ch, start, length);
   }

   @Override
   public void endElement(String uri, String localName, String qName)
   {
      // A start still pending means nothing, not even white space, came between the tags.
      boolean empty = (pending != null);
      flush(true);
      // Set before the subclass is called, so getText returns this element's text there.
      text = texts.remove(texts.size() - 1).toString();
      endElement(uri, localName, qName, empty);
   }

   private void flush(boolean empty)
   {
      if (pending != null)
      {
         String[] p = pending;
         pending = null;
         startElement(p[0], p[1], p[2], empty);
      }
   }
}
