package BrateVia;

/** What a BaseMetaQuery is asked to run: the parsed statement, with its SQL text. */
public interface QueryRequest
{
	ParsedStatement getDefinition();
}
