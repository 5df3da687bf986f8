package BrateVia;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The parameters a statement is run with. */
public class ParameterList extends ArrayList<SqlParameter>
{
	/** Binds the statement's @name parameters by name and its ? ones by position. */
	public void bind(BaseStatement statement)
	{
		List<Object> positional = new ArrayList<Object>();
		Map<String, Object> named = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
		for (SqlParameter p : this)
		{
			if (p.getName() == null) positional.add(p.getValue());
			else named.put(p.getName(), p.getValue());
		}
		statement.bindParameters(positional, named);
	}
}
