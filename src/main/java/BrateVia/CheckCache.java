/*
 * Parses a CHECKCACHE statement from a token stream: a table name followed, in any order, by
 * optional AGAINST (table or subquery), WITH REPAIR, SKIP DELETED/MODIFIED, START and END clauses,
 * up to the statement end. Instances can also be built directly from a table reference and filled
 * in through the setters. resolveTarget reads the parsed AGAINST table to pick which table is
 * compared, and clone copies every clause onto a new instance.
 */
package BrateVia;

public class CheckCache extends BaseStatement {

	/**
	 * Builds the statement without parsing; each clause keeps its default until its setter is
	 * called.
	 */
	public CheckCache(ParseContext parseContext,
			TableRef tableRef) {
		super(parseContext);
		this.table = tableRef;
		this.tableName = tableRef.getName();
	}

	public void setStartStatement(AbstractValue statement) {
		this.startStatement = statement;
	}

	public void setEndStatement(AbstractValue statement) {
		this.endStatement = statement;
	}

	public void setAgainstTable(TableRef tableRef) {
		this.againstTable = tableRef;
	}

	public void setRepair(boolean repair) {
		this.repair = repair;
	}

	public void setSkipDeleted(boolean skipDeleted) {
		this.skipDeleted = skipDeleted;
	}

	public void setSkipModified(boolean skipModified) {
		this.skipModified = skipModified;
	}

	/**
	 * The stream must sit on the statement's keyword, because parse consumes that first token
	 * unchecked.
	 */
	public CheckCache(TokenStream tokens,
			ParseContext parseContext) throws Exception {
		super(parseContext);
		parse(tokens);
	}

	public boolean isRepair() {
		return this.repair;
	}

	public boolean isSkipDeleted() {
		return this.skipDeleted;
	}

	public boolean isSkipModified() {
		return this.skipModified;
	}

	public AbstractValue getStartStatement() {
		return this.startStatement;
	}

	public AbstractValue getEndStatement() {
		return this.endStatement;
	}

	public TableRef getAgainstTable() {
		return this.againstTable;
	}

	// The AGAINST table if one was given (its source table for a subquery), else the checked table.
	public TableRef resolveTarget() {
		TableRef target;
		if (this.againstTable != null) {
			target = this.againstTable.isSubquery() ? this.againstTable.getSubquery()
					.getSourceTable() : this.againstTable;
		} else {
			target = this.table;
		}
		return target;
	}

	public String getKeyword() {
		return "CHECKCACHE ";
	}

	private void parse(TokenStream tokens) throws Exception {
		tokens.next();
		TableRef tableRef = StatementParser
				.parseTableRef(tokens);
		Token token = tokens.peek();
		// Only catalog, schema and name of the parsed reference are kept in the stored table.
		this.table = TableRef.of(tableRef
				.getCatalog(), tableRef.getSchema(), tableRef
				.getName()).build();
		// Each branch consumes its whole clause and then re-peeks. A repeated clause overwrites
		// the earlier one, so "START a START b" keeps b. The statement-end token is left in the
		// stream.
		while (!(tokens.atEnd()) && !(token
				.equals(Token.STATEMENT_END))) {
			if (token.matches("AGAINST")) {
				tokens.next();
				this.hasAgainst = true;
				Token nextToken = tokens.peek();
				// A subquery-start token means the whole subquery is parsed with this statement's
				// context. Otherwise a plain table name follows and, like the main table, is
				// rebuilt from catalog, schema and name.
				if (nextToken.equals(Token.SUBQUERY_START)) {
					this.againstTable = TableRef.ofSubquery(
							StatementParser.parseSubquery(tokens, this.parseContext))
							.build();
				} else {
					tableRef = StatementParser
							.parseTableRef(tokens);
					this.againstTable = TableRef.of(
							tableRef.getCatalog(), tableRef
									.getSchema(), tableRef.getName()).build();
				}
				token = tokens.peek();
			} else if (token.matches("WITH")) {
				tokens.next();
				// WITH is only accepted when REPAIR follows, and expect checks that.
				tokens.expect("REPAIR");
				this.repair = true;
				token = tokens.peek();
			} else if (token.matches("SKIP")) {
				tokens.next();
				// SKIP takes exactly one option word; anything but DELETED or MODIFIED is rejected
				// with that word in the message.
				Token option = tokens.next();
				if (option.matches("DELETED")) {
					this.skipDeleted = true;
				} else if (option.matches("MODIFIED")) {
					this.skipModified = true;
				} else {
					throw tokens.error("Invalid token: "
							+ option.text);
				}
				token = tokens.peek();
			} else if (token.matches("START")) {
				tokens.next();
				AbstractValue statement = StatementParser.parseStatement(tokens,
						this);
				validateStatement(tokens, statement);
				this.startStatement = statement;
				token = tokens.peek();
			} else {
				// Any token not matched by an earlier branch must be END; otherwise parsing stops
				// with an error naming it.
				if (!token.matches("END")) {
					throw tokens.error("Invalid token: "
							+ token.text);
				}
				tokens.next();
				AbstractValue statement = StatementParser.parseStatement(tokens,
						this);
				validateStatement(tokens, statement);
				this.endStatement = statement;
				token = tokens.peek();
			}
		}
	}

	/**
	 * Accepts a literal, or a block whose direct children are each an expression, literal, block
	 * or subquery; nested blocks' children are not checked here. Everything else is rejected, and
	 * the message carries the type identifier only when the statement is constant, else it is
	 * empty.
	 */
	private void validateStatement(TokenStream tokens,
			AbstractValue statement) throws Exception {
		if ((statement instanceof LiteralStatement)) {
			DriverLog
					.log(statement.getValueType().getIdentifier().toString());
		} else if ((statement instanceof BlockStatement)) {
			BlockStatement block = (BlockStatement) statement;
			if (block != null) {
				for (AbstractValue child : block
						.getStatements()) {
					if ((!(child instanceof ExprStatement))
							&& (!(child instanceof LiteralStatement))
							&& (!(child instanceof BlockStatement))
							&& (!(child instanceof SubqueryStatement))) {
						String text = statement.isConstant() ? statement
								.getValueType().getIdentifier().toString()
								: "";
						throw tokens.error("Invalid token: "
								+ text);
					}
				}
			}
		} else {
			String text = statement.isConstant() ? statement
					.getValueType().getIdentifier().toString() : "";
			throw tokens.error("Invalid token: " + text);
		}
	}

	@Override
	public Object clone() {
		// Start and end statements and the AGAINST table are assigned as the same objects, so the
		// copy shares them with this instance.
		CheckCache copy = new CheckCache(null, this.table);
		copy.setSkipDeleted(this.skipDeleted);
		copy.setRepair(this.repair);
		copy.setStartStatement(this.startStatement);
		copy.setEndStatement(this.endStatement);
		copy.setAgainstTable(this.againstTable);
		copy.setSkipModified(this.skipModified);
		copy.copyFrom(this);
		return copy;
	}

	@Override
	protected void copyFrom(BaseStatement source) {
		CheckCache checkCache = (CheckCache) source;
		super.copyFrom(source);
	}

	@Override
	public void visit(Visitor visitor) throws Exception {
	}

	/**
	 * False or null values mean the matching clause was absent from the statement.
	 */
	private boolean repair = false;
	private boolean hasAgainst = false;
	private boolean skipDeleted = false;
	private boolean skipModified = false;
	private AbstractValue startStatement;
	private AbstractValue endStatement;
	private TableRef againstTable;
}
