package BrateVia;

/**
 * Base of the document tree nodes (DocumentTreeNode).
 */
public abstract class BaseNode implements DocumentNode, Cloneable
{
}
