package BrateVia;

/** RowSource under the name the meta queries use: the rows of a result, read forward. */
public interface ResultCursor extends RowSource
{
}
