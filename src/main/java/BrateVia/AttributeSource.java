package BrateVia;

/** An item whose values can be read as Attributes. */
public interface AttributeSource
{
	Attributes getAttributes();
}
