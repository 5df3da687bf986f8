/*
 * Turns SQL text into statement trees by recursive descent, one method per precedence level from
 * lowest to highest: OR, AND, NOT, a single comparison, + - ||, * / %, unary minus, then primary
 * terms. parseSql picks the statement kind from its leading keywords and parse then checks that
 * nothing is left over. Every method consumes tokens from one shared TokenStream, and parameters
 * found in any term are registered with the ParseContext passed down through the calls. Syntax
 * errors are raised through tokens.error with a message naming the offending token.
 */
package BrateVia;

import java.util.Arrays;
import java.util.List;

/**
 * The recursive-descent SQL parser. parse(sql) is the entry point (SqlParser.parse and ParsedStatement.parse
 * call it); the special statements (CHECKCACHE, COMMIT, CREATE SCHEMA, NATIVEEXECUTE, INSERT) parse themselves
 * from the TokenStream and call back parseTableRef, parseSubquery and parseStatement.
 */
public final class StatementParser {
    /**
     * Words that alias never takes as an alias and parsePrimary never takes as a bare column name,
     * so in SELECT a FROM t WHERE x = 1 neither FROM nor WHERE is swallowed as an alias.
     */
    private static final List<String> RESERVED = Arrays.asList("SELECT", "FROM", "WHERE", "GROUP", "BY", "HAVING",
            "ORDER", "LIMIT", "OFFSET", "AND", "OR", "NOT", "IN", "IS", "LIKE", "BETWEEN", "AS", "ASC", "DESC",
            "DISTINCT", "UNION", "JOIN", "ON", "INTO", "VALUES", "SET");

    private StatementParser() {
    }

    /**
     * Errors thrown while building the tree are wrapped as STMT errors; afterwards every token
     * must have been consumed, so SELECT a FROM t u v fails on v after t takes u as its alias. The
     * statement type is derived from the parsed tree.
     */
    public static SqlQuery parse(String sql) throws AdsConfigException {
        TokenStream tokens = new TokenStream(sql);
        ParseContext context = new ParseContext(sql);
        BaseStatement statement;
        try {
            statement = parseSql(tokens, context);
        } catch (Exception e) {
            throw ErrorFactory.create(e, ErrorCategory.STMT);
        }
        if (!tokens.atEnd()) {
            throw tokens.error("Unexpected token encountered: [" + tokens.peek().text + "].");
        }
        return new SqlQuery(sql, statement, StatementType.of(statement));
    }

    /**
     * Chooses the statement kind from the first token, and for CREATE and DROP from the second as
     * well; the chosen class's constructor consumes the rest. An empty statement and an unknown
     * keyword each get their own message.
     */
    static BaseStatement parseSql(TokenStream tokens, ParseContext context) throws Exception {
        Token t = tokens.peek();
        if (t.matches("SELECT")) {
            return parseSelect(tokens, context);
        } else if (t.matches("INSERT")) {
            return new InsertQuery(tokens, context);
        } else if (t.matches("UPSERT")) {
            return new UpsertQuery(tokens, context);
        } else if (t.matches("UPDATE")) {
            return new UpdateQuery(tokens, context);
        } else if (t.matches("DELETE")) {
            return new DeleteQuery(tokens, context);
        } else if (t.matches("EXEC") || t.matches("EXECUTE")) {
            return new ExecuteStatement(tokens, context);
        } else if (t.matches("CHECKCACHE")) {
            return new CheckCache(tokens, context);
        } else if (t.matches("COMMIT")) {
            return new CommitStatement(tokens, context);
        } else if (t.matches("CREATE") && tokens.peek(1).matches("SCHEMA")) {
            return new CreateSchemaStatement(tokens, context);
        } else if (t.matches("CREATE") && tokens.peek(1).matches("TABLE")) {
            return new CreateTableStatement(tokens, context);
        } else if (t.matches("DROP") && tokens.peek(1).matches("TABLE")) {
            return new DropTableStatement(tokens, context);
        } else if (t.matches("NATIVEEXECUTE")) {
            return new NativeExecuteStatement(tokens, context);
        } else if (t.matches("CACHE")) {
            return new CacheStatement(tokens, context);
        } else if (t.matches("LOADMEMORY")) {
            return new LoadMemoryStatement(tokens, context);
        }
        throw tokens.error(t.isEof() ? "The statement is empty." : "Unsupported statement: [" + t.text + "].");
    }

    /**
     * Clauses are read in one fixed order, SELECT, FROM, WHERE, GROUP BY, HAVING, ORDER BY, LIMIT,
     * OFFSET, each optional after the column list; a clause out of that order is left unread and
     * parse then rejects it.
     */
    static SelectQuery parseSelect(TokenStream tokens, ParseContext context) throws AdsConfigException {
        tokens.expect("SELECT");
        SelectQuery q = new SelectQuery(context);
        q.distinct = tokens.accept("DISTINCT");
        do {
            AbstractValue v = parseExpression(tokens, context);
            q.columns.add(named(v, alias(tokens)));
        } while (tokens.accept(","));
        if (tokens.accept("FROM")) {
            // A ( followed by SELECT is a derived table whose alias is read right after the
            // closing parenthesis; anything else is a named table.
            TableRef t = tokens.peek().equals(Token.SUBQUERY_START) && tokens.peek(1).matches("SELECT")
                    ? TableRef.ofSubquery(parseSubquery(tokens, context)).name(alias(tokens)).build()
                    : parseTableRef(tokens);
            // A derived table has already taken its alias, so only a named table reads one here
            // and is rebuilt carrying it.
            String alias = t.isDerived() ? null : alias(tokens);
            q.setTable(alias == null ? t : TableRef.of(t.getCatalog(), t.getSchema(), t.getTableName()).alias(alias).build());
        }
        if (tokens.accept("WHERE")) {
            q.where = parseExpression(tokens, context);
        }
        if (tokens.accept("GROUP")) {
            tokens.expect("BY");
            do {
                q.groupBy.add(parseExpression(tokens, context));
            } while (tokens.accept(","));
        }
        if (tokens.accept("HAVING")) {
            q.having = parseExpression(tokens, context);
        }
        if (tokens.accept("ORDER")) {
            tokens.expect("BY");
            do {
                AbstractValue v = parseExpression(tokens, context);
                // DESC is tested first and an ASC keyword is consumed only when DESC was absent,
                // so each item takes at most one direction keyword.
                SortDirection d = tokens.accept("DESC") ? SortDirection.Desc : SortDirection.Asc;
                if (d == SortDirection.Asc) {
                    tokens.accept("ASC");
                }
                q.orderBy.add(new OrderByItem(v, d));
            } while (tokens.accept(","));
        }
        // LIMIT and OFFSET take additive expressions such as 10 + 5 but no comparison or AND;
        // OptionsSection is made only when at least one is present.
        AbstractValue limit = tokens.accept("LIMIT") ? parseAdditive(tokens, context) : null;
        AbstractValue offset = tokens.accept("OFFSET") ? parseAdditive(tokens, context) : null;
        if (limit != null || offset != null) {
            q.options = new OptionsSection(limit, offset);
        }
        return q;
    }

    // [AS] alias, or null
    private static String alias(TokenStream tokens) throws AdsConfigException {
        // AS is optional; without it a following non-reserved word still becomes the alias (SELECT
        // a b aliases a as b), while AS followed by no usable token is an error.
        boolean as = tokens.accept("AS");
        Token t = tokens.peek();
        if (t.type == Token.QUOTED || t.type == Token.STRING || (t.type == Token.WORD && !RESERVED.contains(t.text.toUpperCase()))) {
            return tokens.next().text;
        } else if (as) {
            throw tokens.error("Expected an alias after AS.");
        }
        return null;
    }

    // a projected value as a term, with its alias
    private static Expression named(AbstractValue v, String alias) {
        // A named column with an alias is copied into a new NamedExpression carrying it; other
        // Expressions, * included, take the alias in place, and non-expressions are wrapped in an
        // ExprStatement.
        if (v instanceof NamedExpression && !(v instanceof StarExpression)) {
            NamedExpression n = (NamedExpression) v;
            return alias == null ? n : new NamedExpression(n.getSourceTable(), n.getName(), alias);
        } else if (v instanceof Expression) {
            if (alias != null) {
                ((Expression) v).setAlias(alias);
            }
            return (Expression) v;
        }
        return new ExprStatement(v, alias);
    }

    /** [catalog.][schema.]table */
    public static TableRef parseTableRef(TokenStream tokens) throws AdsConfigException {
        // Up to three dotted names: Orders is a table, dbo.Orders a schema and table,
        // db.dbo.Orders catalog, schema and table; a fourth part is rejected before it is stored.
        String[] parts = new String[3];
        int n = 0;
        do {
            Token t = tokens.next();
            if (!t.isIdentifier() || n == 3) {
                throw tokens.error(t.isEof() ? "Expected a table name but the statement ended prematurely." : "Invalid table name: [" + t.text + "].");
            }
            parts[n++] = t.text;
        } while (tokens.accept("."));
        return n == 1 ? TableRef.of(parts[0]).build() : n == 2 ? TableRef.of(null, parts[0], parts[1]).build() : TableRef.of(parts[0], parts[1], parts[2]).build();
    }

    /** ( SELECT … ) */
    public static SelectQuery parseSubquery(TokenStream tokens, ParseContext context) throws AdsConfigException {
        // The parentheses are required, and the inner SELECT shares the outer ParseContext, so its
        // parameters register with the same context.
        tokens.expect("(");
        SelectQuery q = parseSelect(tokens, context);
        tokens.expect(")");
        return q;
    }

    /** A value or condition, in the context of a statement. */
    public static AbstractValue parseStatement(TokenStream tokens, BaseStatement statement) throws AdsConfigException {
        // Uses the statement's own ParseContext so parameters found in the value are registered
        // with that statement.
        return parseExpression(tokens, statement.parseContext);
    }

    public static boolean isUnresolved(AbstractValue value) {
        // True for a missing value or one whose type is UNDEFINED.
        return value == null || value.getValueType().getType() == DataType.UNDEFINED;
    }

    static void parseData(DataStatement s, TokenStream tokens) throws AdsConfigException {
        ParseContext context = s.parseContext;
        // The first token picks the form: UPDATE table SET col = value, DELETE FROM table, or any
        // other keyword followed by INTO table (columns) VALUES (values).
        String keyword = tokens.next().text.toUpperCase();
        if (keyword.equals("UPDATE")) {
            s.setTable(parseTableRef(tokens));
            tokens.expect("SET");
            do {
                String column = identifier(tokens);
                tokens.expect("=");
                s.values.add(new NamedExpression(column, parseExpression(tokens, context)));
            } while (tokens.accept(","));
        } else if (keyword.equals("DELETE")) {
            tokens.expect("FROM");
            s.setTable(parseTableRef(tokens));
        } else {
            tokens.expect("INTO");
            s.setTable(parseTableRef(tokens));
            ItemList<String> columns = new ItemList<String>();
            tokens.expect("(");
            do {
                columns.add(identifier(tokens));
            } while (tokens.accept(","));
            tokens.expect(")");
            tokens.expect("VALUES");
            tokens.expect("(");
            do {
                // Checked before each value is added, so the first value beyond the column count
                // fails; each value is named after the column at its position.
                if (s.values.size() == columns.size()) {
                    throw tokens.error("There are more values than columns.");
                }
                s.values.add(new NamedExpression(columns.get(s.values.size()), parseExpression(tokens, context)));
            } while (tokens.accept(","));
            tokens.expect(")");
            // For example, (a, b) VALUES (1) reaches the closing parenthesis holding one value and
            // fails here.
            if (s.values.size() != columns.size()) {
                throw tokens.error("There are fewer values than columns.");
            }
            // The INSERT form returns without reading WHERE, so a trailing WHERE is left for parse
            // to reject.
            return;
        }
        if (tokens.accept("WHERE")) {
            s.criteria = parseExpression(tokens, context);
        }
    }

    private static String identifier(TokenStream tokens) throws AdsConfigException {
        Token t = tokens.next();
        if (!t.isIdentifier()) {
            throw tokens.error("Expected a column name but found '" + t.text + "'.");
        }
        return t.text;
    }

    static void parseExec(ExecuteStatement s, TokenStream tokens) throws AdsConfigException {
        // Skips the leading keyword.
        tokens.next();
        s.setTable(parseTableRef(tokens));
        while (!tokens.atEnd()) {
            Token name = tokens.next();
            // Only @name parameters are accepted and a bare ? is rejected; the stored name drops
            // its first character, the @.
            if (name.type != Token.PARAMETER || name.text.equals("?")) {
                throw tokens.error("Expected a parameter name (@name) but found '" + name.text + "'.");
            }
            tokens.expect("=");
            s.parameters.add(new NamedExpression(name.text.substring(1), parseExpression(tokens, s.parseContext)));
            // Parameters must be separated by commas: EXEC p @a = 1 @b = 2 fails at @b.
            if (!tokens.atEnd()) {
                tokens.expect(",");
            }
        }
    }

    /**
     * Lowest precedence: ORs chain left to right, so a OR b OR c becomes OR(OR(a, b), c).
     */
    static AbstractValue parseExpression(TokenStream tokens, ParseContext context) throws AdsConfigException {
        AbstractValue left = parseAnd(tokens, context);
        while (tokens.accept("OR")) {
            left = new OrCondition(left, parseAnd(tokens, context));
        }
        return left;
    }

    /**
     * AND binds tighter than OR: a OR b AND c groups as a OR (b AND c).
     */
    private static AbstractValue parseAnd(TokenStream tokens, ParseContext context) throws AdsConfigException {
        AbstractValue left = parseNot(tokens, context);
        while (tokens.accept("AND")) {
            left = new AndCondition(left, parseNot(tokens, context));
        }
        return left;
    }

    private static AbstractValue parseNot(TokenStream tokens, ParseContext context) throws AdsConfigException {
        // A leading NOT wraps the following NOT-level term and may repeat; a NOT inside a
        // predicate, as in x NOT LIKE y, is handled by parsePredicate.
        return tokens.accept("NOT") ? new BooleanExpressionWrapper(parseNot(tokens, context)) : parsePredicate(tokens, context);
    }

    private static AbstractValue parsePredicate(TokenStream tokens, ParseContext context) throws AdsConfigException {
        // At most one comparison is read, so a = b = c leaves = c for the caller and parse then
        // rejects it.
        AbstractValue left = parseAdditive(tokens, context);
        Token t = tokens.peek();
        for (ComparisonOperator op : ComparisonOperator.values()) {
            // Only operators declared up to BIGGER_EQUAL are matched by symbol; != is handled on
            // its own below.
            if (op.ordinal() <= ComparisonOperator.BIGGER_EQUAL.ordinal() && t.is(op.getSymbol())) {
                tokens.next();
                return new ComparisonStatement(left, op, parseAdditive(tokens, context));
            }
        }
        if (t.is("!=")) {
            tokens.next();
            return new ComparisonStatement(left, ComparisonOperator.NOT_EQUAL, parseAdditive(tokens, context));
        } else if (tokens.accept("IS")) {
            boolean not = tokens.accept("NOT");
            tokens.expect("NULL");
            // The right side of IS [NOT] NULL is a null literal.
            return new ComparisonStatement(left, not ? ComparisonOperator.IS_NOT : ComparisonOperator.IS, new LiteralStatement(ValueType.nullValue()));
        }
        // NOT is consumed only when LIKE, IN or BETWEEN follows; otherwise it is left for the
        // caller.
        boolean not = t.matches("NOT") && (tokens.peek(1).matches("LIKE") || tokens.peek(1).matches("IN") || tokens.peek(1).matches("BETWEEN"));
        if (not) {
            tokens.next();
        }
        if (tokens.accept("LIKE")) {
            return new ComparisonStatement(left, not ? ComparisonOperator.NOT_LIKE : ComparisonOperator.LIKE, parseAdditive(tokens, context));
        } else if (tokens.accept("BETWEEN")) {
            // Both bounds are additive expressions, so the AND between them is consumed here: x
            // BETWEEN 1 AND 5 AND y = 2 reads as (x BETWEEN 1 AND 5) AND y = 2.
            AbstractValue low = parseAdditive(tokens, context);
            tokens.expect("AND");
            AbstractValue[] range = { low, parseAdditive(tokens, context) };
            return new ComparisonStatement(left, not ? ComparisonOperator.NOT_BETWEEN : ComparisonOperator.BETWEEN, new CompositeStatement(range));
        } else if (tokens.accept("IN")) {
            // A ( followed by SELECT is a subquery; otherwise a parenthesized list of additive
            // expressions follows.
            if (tokens.peek().equals(Token.SUBQUERY_START) && tokens.peek(1).matches("SELECT")) {
                return new InCondition(left, not, new ListSource(new SubqueryStatement(parseSubquery(tokens, context))));
            }
            ItemList<AbstractValue> values = new ItemList<AbstractValue>();
            tokens.expect("(");
            do {
                values.add(parseAdditive(tokens, context));
            } while (tokens.accept(","));
            tokens.expect(")");
            return new InCondition(left, not, new CompositeStatement(values.toArray(new AbstractValue[0])));
        }
        return left;
    }

    /**
     * +, - and || bind alike, left to right: a - b - c is (a - b) - c. A minus here is always
     * binary; parseUnary only sees one at the start of a term.
     */
    static AbstractValue parseAdditive(TokenStream tokens, ParseContext context) throws AdsConfigException {
        AbstractValue left = parseMultiplicative(tokens, context);
        while (true) {
            Operator op = tokens.accept("+") ? Operator.PLUS : tokens.accept("-") ? Operator.MINUS : tokens.accept("||") ? Operator.CONCAT : null;
            if (op == null) {
                return left;
            }
            left = new BinaryOperation(op, left, parseMultiplicative(tokens, context));
        }
    }

    /**
     * *, / and % bind tighter than +, so a + b * c groups as a + (b * c).
     */
    private static AbstractValue parseMultiplicative(TokenStream tokens, ParseContext context) throws AdsConfigException {
        AbstractValue left = parseUnary(tokens, context);
        while (true) {
            Operator op = tokens.accept("*") ? Operator.MULTIPLY : tokens.accept("/") ? Operator.DIVIDE : tokens.accept("%") ? Operator.MODULUS : null;
            if (op == null) {
                return left;
            }
            left = new BinaryOperation(op, left, parseUnary(tokens, context));
        }
    }

    private static AbstractValue parseUnary(TokenStream tokens, ParseContext context) throws AdsConfigException {
        if (tokens.accept("-")) {
            // A minus directly before a number folds into a negative literal such as -5; before
            // anything else it becomes 0 - operand, so -x is (0 - x).
            if (tokens.peek().type == Token.NUMBER) {
                return number("-" + tokens.next().text);
            }
            return new BinaryOperation(Operator.MINUS, number("0"), parseUnary(tokens, context));
        }
        return parsePrimary(tokens, context);
    }

    private static LiteralStatement number(String text) {
        try {
            // Text without a decimal point or exponent is an INTEGER literal: 42 is INTEGER, while
            // 1.5 and 2e3 are DOUBLE.
            if (text.indexOf('.') < 0 && text.toLowerCase().indexOf('e') < 0) {
                return new LiteralStatement(new ValueType(DataType.INTEGER, text, text));
            }
        } catch (ArithmeticException e) {
            // too long for an integer
        }
        return new LiteralStatement(new ValueType(DataType.DOUBLE, text, text));
    }

    private static AbstractValue parsePrimary(TokenStream tokens, ParseContext context) throws AdsConfigException {
        Token t = tokens.next();
        switch (t.type) {
            case Token.NUMBER:
                return number(t.text);
            case Token.STRING:
                return new LiteralStatement(new ValueType(DataType.STRING, t.text, null));
            case Token.PARAMETER:
                // ? registers a positional parameter with no name; @id registers one named id.
                return context.addParameter(t.text.equals("?") ? null : t.text.substring(1));
            case Token.SYMBOL:
                if (t.is("*")) {
                    return new WildcardExpression(null);
                } else if (t.is("(")) {
                    if (tokens.peek().matches("SELECT")) {
                        SelectQuery q = parseSelect(tokens, context);
                        tokens.expect(")");
                        return new SubqueryStatement(q);
                    }
                    AbstractValue v = parseExpression(tokens, context);
                    tokens.expect(")");
                    return v;
                }
                break;
            case Token.WORD:
                if (t.matches("NULL")) {
                    return new LiteralStatement(ValueType.nullValue());
                } else if (t.matches("TRUE") || t.matches("FALSE")) {
                    return new LiteralStatement(new ValueType(DataType.BOOLEAN, t.text));
                } else if (RESERVED.contains(t.text.toUpperCase())) {
                    break;
                }
                // fall through: an identifier
            case Token.QUOTED:
                // Only an unquoted word followed by ( is a function call; a quoted name is always
                // read as a column.
                if (t.type == Token.WORD && tokens.peek().equals(Token.SUBQUERY_START)) {
                    return parseFunction(t.text, tokens, context);
                }
                ItemList<String> parts = new ItemList<String>();
                parts.add(t.text);
                while (tokens.accept(".")) {
                    // t.* ends the name as a wildcard qualified by every part read so far.
                    if (tokens.accept("*")) {
                        return new WildcardExpression(qualifier(parts, parts.size()));
                    }
                    Token p = tokens.next();
                    if (!p.isIdentifier()) {
                        throw tokens.error("Invalid column name: [" + p.text + "].");
                    }
                    parts.add(p.text);
                }
                // The last part is the column and the parts before it qualify it: s.t.c is column
                // c of table t in schema s.
                TableRef table = parts.size() > 1 ? qualifier(parts, parts.size() - 1) : null;
                return new NamedExpression(table, parts.get(parts.size() - 1));
            default:
                break;
        }
        throw tokens.error(t.isEof() ? "The statement ended prematurely." : "Unexpected token encountered: [" + t.text + "].");
    }

    /**
     * Fills the last count slots of catalog, schema, table, so the final part is always the table:
     * two parts give schema and table.
     */
    private static TableRef qualifier(List<String> parts, int count) {
        String[] p = new String[3];
        for (int i = 0; i < count; i++) {
            p[3 - count + i] = parts.get(i);
        }
        return TableRef.of(p[0], p[1], p[2]).build();
    }

    private static FunctionStatement parseFunction(String name, TokenStream tokens, ParseContext context) throws AdsConfigException {
        tokens.expect("(");
        ItemList<AbstractValue> args = new ItemList<AbstractValue>();
        // An empty argument list is allowed, as in NOW(); each argument is a full expression,
        // conditions included.
        if (!tokens.accept(")")) {
            do {
                args.add(parseExpression(tokens, context));
            } while (tokens.accept(","));
            tokens.expect(")");
        }
        return new FunctionStatement(name, args);
    }
}
