package BrateVia;

/** FeedRecord under the name most callers use; items are made as DataItem. */
public class DataItem extends FeedRecord
{
}
