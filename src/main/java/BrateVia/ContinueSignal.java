package BrateVia;

/** Thrown by api:continue (or api:if action="continue"): the innermost loop goes on to its next pass. */
public class ContinueSignal extends TagException
{
	public ContinueSignal(ScriptElement element)
	{
		super(element.name, element.name + " is not inside a loop.", element);
	}
}
