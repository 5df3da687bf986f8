package BrateVia;

/**
 * Base of the document tree nodes (XmlNode2).
 */
public abstract class BaseNode implements DocumentNode, Cloneable
{
}
