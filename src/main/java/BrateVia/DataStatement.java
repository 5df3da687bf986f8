package BrateVia;

import java.util.List;

/**
 * INSERT|UPSERT INTO table (columns) VALUES (values), UPDATE table SET column = value, … [WHERE …],
 * DELETE FROM table [WHERE …]. The values are held as NamedExpression(column, value): getTypeInfo is the value.
 */
public abstract class DataStatement extends BaseStatement {
    protected String keyword;
    ExpressionList values = new ExpressionList();
    AbstractValue criteria;

    protected DataStatement(ParseContext context) {
        super(context);
    }

    protected DataStatement(TokenStream tokens, ParseContext context) throws Exception {
        super(context);
        keyword = tokens.peek().text.toUpperCase();
        StatementParser.parseData(this, tokens);
    }

    public String getKeyword() {
        return keyword;
    }

    public void setValues(List<? extends Expression> values) {
        this.values = new ExpressionList();
        this.values.addAll(values);
    }

    @Override
    public ExpressionList getExpressions() {
        return values;
    }

    @Override
    public AbstractValue getCriteria() {
        return criteria;
    }

    @Override
    protected void copyFrom(BaseStatement source) {
        super.copyFrom(source);
        DataStatement d = (DataStatement) source;
        keyword = d.keyword;
        setValues(d.values);
        criteria = d.criteria;
    }
}
