package BrateVia;

/** RequestParams under the name most callers use. */
public class FieldList extends RequestParams
{
}
