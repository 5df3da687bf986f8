/*
 * Presents a Segment as a SchemaNode with the fixed type "FG" and kind 4, taking its name from the
 * segment.
 */
package BrateVia;

/**
 * Adapter class for Segment object
 *
 */
class GroupNodeAdapter extends SchemaNode
{
   private Segment node;

   public GroupNodeAdapter(Segment node)
   {
      this.node = node;
   }

   @Override
   public String getType()
   {
      return "FG";
   }

   @Override
   public String getName()
   {
      return node.getName();
   }

   @Override
   public int getKind()
   {
      return 4;
   }

   @Override
   public Segment getNode()
   {
      return node;
   }

   @Override
   public Segment getParentNode()
   {
      // Returns the wrapped segment itself, the same object that getNode returns.
      return node;
   }
}
