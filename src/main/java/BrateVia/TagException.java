package BrateVia;

/** An error a script tag raises as it is read or run: the tag's name is the source, the element's place ends the message. */
public class TagException extends AdsConfigException
{
	public TagException(String tagName, String message, ScriptElement element)
	{
		super(tagName, element != null && element.location != null ? message + " [" + element.location + "]" : message);
	}
}
