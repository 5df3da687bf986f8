package BrateVia;

import java.util.List;

/**
 * The values of a statement's parameters as a context's inputs (the object "parameters" of an
 * operation's context): @name parameters by name, ? parameters by their position (1, 2, ...).
 */
public class QueryParameters extends RequestContext
{
	public QueryParameters(FieldList values)
	{
		super(null, values);
	}

	public QueryParameters(List<ParameterStatement> parameters)
	{
		this(new FieldList());
		for (ParameterStatement p : parameters)
		{
			Object value = p.isBound() ? p.getBoundValue() : null;
			if (value != null) inputs.set(p.getName() != null ? p.getName() : String.valueOf(p.getIndex()), String.valueOf(value));
		}
	}
}
