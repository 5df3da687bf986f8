/*
 * A statement value holding an array of child values; it is never constant, reports an undefined
 * value type, and its clone shares the same child array rather than copying it.
 */
package BrateVia;

public final class CompositeStatement
  extends AbstractValue
{
  private final AbstractValue[] children;
  
  public CompositeStatement(AbstractValue[] children)
  {
    this.children = children;
  }
  
  public AbstractValue[] getChildren()
  {
    return this.children;
  }

  /**
   * Alias for getChildren, returning the same array reference.
   */
  public AbstractValue[] getElements() { return getChildren(); }
  
  @Override
  public boolean isConstant()
  {
    return false;
  }
  
  @Override
  public ValueType getValueType()
  {
    return ValueType.undefined();
  }
  
  @Override
  public Object clone()
  {
    // The copy is built on the original array, so changes to elements through either object are
    // seen by both.
    CompositeStatement copy = new CompositeStatement(this.children);
    copy.copyFrom(this);
    return copy;
  }
  
  @Override
  protected void copyFrom(AbstractValue source) {}
}
