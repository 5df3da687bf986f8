package BrateVia;

/** The base of the translators that turn a statement's WHERE clause into a data source's request parameters. */
public abstract class BaseFilterTranslator
{
}
