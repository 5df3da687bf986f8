package BrateVia;

/**
 * A name and value pair of an XmlNode.
 */
class XmlAttribute
{
  private String name;
  private String value;

  public XmlAttribute(String attrName, String attrValue)
  {
    name = attrName;
    value = attrValue;
  }

  public String getName()
  {
    return name;
  }

  public String getValue()
  {
    return value;
  }
}
