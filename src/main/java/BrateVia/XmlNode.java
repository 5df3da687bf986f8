package BrateVia;

import java.util.ArrayList;

/**
 * XmlNode holds the information for an Xml node in a parsed XML document: its name,
 * its attributes and a list of XML children nodes.
 */
class XmlNode 
{
  private String name;
  private ArrayList<XmlAttribute> attributes;
  private ArrayList<XmlNode> children;
  
  /**
   * Creates an empty XML node.
   */
  public XmlNode(String nodeName)
  {   
    name = nodeName;
    attributes = new ArrayList<XmlAttribute>();
    children = new ArrayList<XmlNode>();
  }
  
  /**
   * Returns the name of the node
   */
  public String getName()
  {
    return name;
  }
  
  /**
   * Returns the children nodes of the node.
   */
  public ArrayList<XmlNode> getChildren()
  {
    return children;
  }
  
  /**
   * Returns the attributes of the node.
   */
  public ArrayList<XmlAttribute> getAttributes()
  {
    return attributes;
  }
  
  /**
   * Returns whether the node has children nodes.
   */
  public boolean hasChildren()
  {
    if (children.size()>0)
    {
      return true;
    }
    else 
    {
      return false;
    }
  }
  
  /**
   * Adds an attribute with the specified name and value.
   */
  public void addAttribute(String attrName, String attrValue)
  {
    XmlAttribute attribute = new XmlAttribute(attrName, attrValue);
    attributes.add(attribute);
  }
  
  /**
   * Adds a child node to the node.
   */
  public void addChild(XmlNode newChild)
  {
    children.add(newChild);
  }
  
  
  /**
   * This method collects all the attribute values for a node name which have the specified attribute.
   * @param nodeName The name of the node which will be searched for the specified attribute
   * @param attrName The name of the attribute which will be searched for a value
   * @param resultArr The array which collects all matched attribute values.  The values will be added to
   * this array without removing any of the other elements in the array.
   */
  public void collectValues(String nodeName, String attrName, ArrayList<String> resultArr)
  {
    if (attrName == null) 
    {
      return;
    }
    else if (nodeName == null) 
    {
      // collect from attributes array
      collectFromAttributes(attributes, attrName, resultArr);
    }
    else
    {
      // collect from children
      if (!hasChildren()) 
      {
        return;
      }
      else
      {
        // check the children for a match
        collectFromChildren(children, nodeName, attrName, resultArr);         
      }
    }    
  }
  
  // this function will recursively loop through an array of children, collecting the attribute values
  // of all the matching children.
  private static void collectFromChildren(ArrayList<XmlNode> children, String nodeName, String attrName, ArrayList<String> resultArr)
  {
    XmlNode child = null;
    for (int i = 0; i<children.size(); i++)
    {
      child = children.get(i);
      if (child.getName().equals(nodeName))
      {
        // we found a match.  Collect all the values from this node's attributes.
        collectFromAttributes(child.getAttributes(), attrName, resultArr);
      } 
      else 
      {
        // No match at this level. Check each child to see if it has a match
        if (child.hasChildren()) 
        {
          collectFromChildren(child.getChildren(), nodeName, attrName, resultArr);
        }
      }
    }    
  }
  
  // Collect from the attribute array
  private static void collectFromAttributes(ArrayList<XmlAttribute> attrs, String attrName, ArrayList<String> resultArr)
  {    
    XmlAttribute tempAttr = null;
    for (int i=0; i<attrs.size(); i++)
    {
      tempAttr = attrs.get(i);
      if (tempAttr.getName().equals(attrName))
      {
        resultArr.add(tempAttr.getValue());
      }
    }
  }
}
