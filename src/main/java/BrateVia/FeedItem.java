package BrateVia;

/** A script item with a name (a feed's header or one of its items, as api:cache replays them). */
public class FeedItem extends ScriptItem
{
	private String name = "*";

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }

	/** Takes the other item's values: all of them with overwrite, else those of the names it lacks. */
	public void copyFrom(FeedItem other, boolean overwrite)
	{
		for (String n : other.getNames())
		{
			if (overwrite || !has(n)) set(n, other.get(n));
		}
	}
}
