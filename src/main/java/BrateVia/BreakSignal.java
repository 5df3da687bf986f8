package BrateVia;

/** Thrown by api:break (or api:if action="break"): the innermost loop ends. Out of any loop, it is an error. */
public class BreakSignal extends TagException
{
	public BreakSignal(ScriptElement element)
	{
		super(element.name, element.name + " is not inside a loop.", element);
	}
}
