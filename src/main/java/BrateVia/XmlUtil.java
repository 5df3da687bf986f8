package BrateVia;

/** StringUtils with the XML escape, under the name the service document uses. */
public class XmlUtil extends StringUtils
{
    public static String escape(String s)
    {
        return escapeXml(s);
    }
}
