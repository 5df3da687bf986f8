package BrateVia;

/** The last row number InsightsRowSource gave, kept in the session so that the next page goes on from it. */
public class InsightIdTracker
{
	public int count;
}
