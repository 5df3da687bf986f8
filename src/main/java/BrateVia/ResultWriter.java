package BrateVia;

import java.util.List;

/** Writes rows to a context as its output rows. */
public class ResultWriter
{
	public static void write(RequestContext context, List<FieldList> rows) throws AdsConfigException
	{
		for (FieldList row : rows)
		{
			context.getOutputRow().addAll(row);
			context.writeRow();
		}
	}
}
