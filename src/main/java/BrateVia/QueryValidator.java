/*
 * Visitor that checks column references, but only for select queries. visitQuery rebuilds the
 * shared tables list by applying both rewriters to each query table. It then walks the select
 * columns, WHERE, GROUP BY, HAVING and ORDER BY, and throws an "Unknown column" error for a named
 * reference it cannot accept. A reference is accepted when a table is unresolved or external, when
 * a derived table's select list has the name (or a star), or, for unqualified ORDER BY and GROUP
 * BY items, when the query's own select list has it. The other visit methods do nothing.
 */
package BrateVia;

/**
 * Checks that the column references of a select query resolve against the tables of the query.
 */
final class QueryValidator implements Visitor {
	/**
	 * The same list is handed to both rewriters. visitQuery clears it before rewriting each
	 * query's tables.
	 */
	private final ItemList<TableRef> tables;
	private final TableRewriter joinRewriter;
	private final TableRewriter copyRewriter;

	public QueryValidator() throws Exception {
		tables = new ItemList<TableRef>();
		joinRewriter = new TableRewriter(tables, new NestedJoinRewriter());
		copyRewriter = new TableRewriter(tables, new TableCopier());
	}

	@Override
	public void visitTable(TableRef ref) throws AdsConfigException {
	}

	@Override
	public void visitQuery(BaseStatement query) throws AdsConfigException {
		if (!(query instanceof SelectQuery)) {
			return;
		}

		SelectQuery selectQuery = (SelectQuery) query;

		ItemList<TableRef> queryTables = selectQuery.getTables();

		// Rewriter failures are rethrown as query errors carrying the original message.
		tables.clear();
		for (TableRef table : queryTables) {
			try {
				table.apply(joinRewriter);
				table.apply(copyRewriter);
			} catch (Exception e) {
				throw QueryErrors.error(StringUtils.toMessage(e));
			}
		}

		// Every clause receives the select list, but only ORDER BY and GROUP BY references use it.
		for (Expression c : selectQuery.getColumns()) {
			checkColumn(c, ClauseType.COLUMNS, selectQuery.getColumns());
		}

		if (selectQuery.getWhere() != null) {
			checkColumn(selectQuery.getWhere(), ClauseType.CRITERIA, selectQuery.getColumns());
		}

		if (selectQuery.getGroupBy() != null) {
			for (AbstractValue c : selectQuery.getGroupBy()) {
				// Only expression items are checked, and other GROUP BY values are skipped.
				if (c instanceof Expression) {
					checkColumn((Expression) c, ClauseType.GROUPBY, selectQuery.getColumns());
				}
			}
		}

		if (selectQuery.getHaving() != null) {
			// HAVING can be a condition, so it goes through checkExpression instead of
			// checkColumn.
			checkExpression(selectQuery.getHaving(), ClauseType.CRITERIA, selectQuery.getColumns());
		}

		if (selectQuery.getOrderBy() != null) {
			for (OrderByItem c : selectQuery.getOrderBy()) {
				if (c.getExpression() instanceof Expression) {
					checkColumn((Expression) c.getExpression(), ClauseType.ORDERBY, selectQuery.getColumns());
				}
			}
		}
	}

	private void checkColumn(Expression column, ClauseType clause, ItemList<Expression> columns)
			throws AdsConfigException {
		// Blocks are checked child by child, and pairs on both sides. Stars are not checked, and
		// named expressions go to checkColumnRef. Any other expression kind is ignored.
		if (column instanceof BlockStatement) {
			for (AbstractValue v : ((BlockStatement) column).getChildren()) {
				checkExpression(v, clause, columns);
			}
		} else if (column instanceof PairExpression) {
			PairExpression pe = (PairExpression) column;

			checkColumn(pe.getFirst(), clause, columns);
			checkColumn(pe.getSecond(), clause, columns);
		} else if (column instanceof StarExpression) {
			// star expressions are not checked
		} else if (column instanceof NamedExpression) {
			checkColumnRef((NamedExpression) column, clause, columns);
		}
	}

	private void checkExpression(AbstractValue expression, ClauseType clause, ItemList<Expression> columns)
			throws AdsConfigException {
		// AND and OR conditions and binary operations are followed on both sides. Other conditions
		// are not inspected.
		if (expression instanceof Expression) {
			checkColumn((Expression) expression, clause, columns);
		} else if (expression instanceof Condition) {
			if (expression instanceof AndCondition) {
				checkExpression(((AndCondition) expression).getLeft(), clause, columns);
				checkExpression(((AndCondition) expression).getRight(), clause, columns);
			} else if (expression instanceof OrCondition) {
				checkExpression(((OrCondition) expression).getLeft(), clause, columns);
				checkExpression(((OrCondition) expression).getRight(), clause, columns);
			}
		} else if (expression instanceof BinaryOperation) {
			BinaryOperation bo = (BinaryOperation) expression;

			checkExpression(bo.getLeft(), clause, columns);
			checkExpression(bo.getRight(), clause, columns);
		}
	}

	private void checkColumnRef(NamedExpression namedExpression, ClauseType clause, ItemList<Expression> columns)
			throws AdsConfigException {
		ItemList<TableRef> matchingTables = new ItemList<TableRef>();

		// Any unresolved table makes the check return without error.
		for (TableRef t : tables) {
			if (t.isUnresolved()) {
				return;
			}
		}

		// A qualified reference considers only tables whose name matches, ignoring case. For
		// example, "t.x" with no table t leaves the list empty and ends in the error below.
		if (namedExpression.getTable() != null) {
			Validator.filter(tables, matchingTables, new TableNameMatcher<TableRef>(namedExpression.getTable().getName()));
		} else {
			matchingTables = tables;
		}

		ItemList<Expression> named = new ItemList<Expression>();

		// An external table accepts the reference outright. A derived table accepts it when its
		// select list names the column.
		for (TableRef t : matchingTables) {
			if (t.isExternal()) {
				return;
			} else if (t.isDerived()) {
				Validator.filter(t.getQuery().getColumns(), named, new ColumnNameMatcher<Expression>(namedExpression.getColumnName()));

				if (named.size() > 0) {
					return;
				}
			}
		}

		// Unqualified ORDER BY and GROUP BY items may name a column or alias from the query's own
		// select list.
		if ((clause == ClauseType.ORDERBY || clause == ClauseType.GROUPBY)
				&& namedExpression.getTable() == null) {
			Validator.filter(columns, named, new ColumnNameMatcher<Expression>(namedExpression.getColumnName()));

			if (named.size() > 0) {
				return;
			}
		}

		throw QueryErrors.error("Unknown column '{0}'.", namedExpression.getName());
	}

	@Override
	public void visitExpression(Expression expression) throws AdsConfigException {
	}

	@Override
	public void visitCondition(Condition condition) throws AdsConfigException {
	}

	@Override
	public void visitNode(QueryNode node) throws AdsConfigException {
	}

	/**
	 * Returns 0 for a case-insensitive name match and -1 otherwise. A star item matches any name,
	 * so a derived table with SELECT * accepts every column.
	 */
	final class ColumnNameMatcher<T extends Expression> implements Matcher<T> {
		private final String columnName;

		public ColumnNameMatcher(String value) {
			this.columnName = value;
		}

		@Override
		public int compare(T item) {
			if (null == item) {
				return -1;
			} else if (StringUtils.equalsIgnoreCase(columnName, item.getName())) {
				return 0;
			} else if (item instanceof StarExpression) {
				return 0;
			}

			return -1;
		}
	}

	/**
	 * Returns 0 when the table name matches ignoring case, and -1 otherwise, including for null.
	 */
	class TableNameMatcher<T extends TableRef> implements Matcher<T> {
		private final String tableName;

		public TableNameMatcher(String value) {
			this.tableName = value;
		}

		@Override
		public int compare(T item) {
			if (null == item) {
				return -1;
			} else if (StringUtils.equalsIgnoreCase(tableName, item.getName())) {
				return 0;
			}

			return -1;
		}
	}

	/**
	 * rewriteTable builds a new reference that keeps only the schema and name. acceptsNestedJoin
	 * returns true only for simple tables, table-valued functions and pivots, and isNestedJoin
	 * only for nested joins.
	 */
	class TableCopier implements RewriteRule {
		@Override
		public TableRef rewriteTable(TableRef table, TableKind type) {
			return TableRef.builder(null, null, table.getSchema()).name(table.getName()).build();
		}

		@Override
		public boolean acceptsNestedJoin(TableRef table, TableKind type) {
			if (TableKind.SimpleTable == type
					|| TableKind.TVF == type
					|| TableKind.Pivot == type) {
				return true;
			}

			return false;
		}

		@Override
		public boolean isNestedJoin(TableRef table, TableKind type) {
			if (type == TableKind.NestedJoin) {
				return true;
			}

			return false;
		}
	}

	/**
	 * For a join, rewriteTable walks up the join parents. If it reaches a derived ancestor first,
	 * the new reference uses that ancestor's query under the table's name, and a non-join ancestor
	 * ends the walk. Otherwise it uses the table's own query. acceptsNestedJoin is true for nested
	 * queries, and for nested joins only when a derived ancestor is reached through non-lateral
	 * join parents.
	 */
	class NestedJoinRewriter implements RewriteRule {
		@Override
		public TableRef rewriteTable(TableRef table, TableKind type) {
			if (table.isJoin()) {
				TableRef c = table.getParent();

				while (c != null) {
					if (c.isDerived()) {
						return TableRef.builder(c.getQuery()).name(table.getName()).build();
					} else if (!c.isJoin()) {
						break;
					}

					c = c.getParent();
				}
			}

			return TableRef.builder(table.getQuery()).name(table.getName()).build();
		}

		@Override
		public boolean acceptsNestedJoin(TableRef table, TableKind type) {
			if (TableKind.NestedQuery == type) {
				return true;
			} else if (TableKind.NestedJoin == type) {
				TableRef c = table.getParent();

				while (null != c) {
					if (c.isDerived()) {
						return true;
					} else if (!c.isJoin() || c.isLateral()) {
						return false;
					}

					c = c.getParent();
				}

				return false;
			}

			return false;
		}

		@Override
		public boolean isNestedJoin(TableRef table, TableKind type) {
			if (TableKind.NestedJoin == type) {
				return true;
			}

			return false;
		}
	}
}
