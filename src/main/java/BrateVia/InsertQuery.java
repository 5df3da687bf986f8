/*
 * Insert statement that sets the INSERT keyword on its DataStatement base after either
 * constructor.
 */
package BrateVia;

public class InsertQuery extends DataStatement
{
	public InsertQuery(ParseContext context) {
		super(context);
		this.keyword = "INSERT";
	}

	public InsertQuery(TokenStream tokens, ParseContext context) throws Exception {
		super(tokens, context);
		this.keyword = "INSERT";
	}

	@Override
	public Object clone() {
		// The clone is built with a null context, then copies this instance's state.
		InsertQuery clone = new InsertQuery(null);
		clone.copyFrom(this);
		return clone;
	}
}
