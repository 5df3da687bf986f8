package BrateVia;

/** A tag that takes over some of its child elements once they are bound (api:if takes its api:else). */
public interface ElementContainer
{
	void setChild(ScriptElement element);
}
