package BrateVia;

/**
 * A node of an interchange's structure (interchange, group, transaction, loop or segment)
 * and the segment that stands for it.
 */
abstract class SchemaNode
{
   public abstract String getType();

   public abstract String getName();

   public abstract int getKind();

   public abstract Segment getNode();

   public abstract Segment getParentNode();
}
