package BrateVia;

/**
 * Aliased expression within a query.
 */
public class NamedExpression extends Expression implements Aliasable {
    protected final TableRef source; // source table
    private final AbstractValue typeInfo; // type information
    private final String alias;

    public NamedExpression(String name) {
        this(null, name, name, null, false);
    }

    public NamedExpression(String name, String alias) {
        this(null, name, alias, null, true);
    }

    public NamedExpression(String name, AbstractValue typeInfo) {
        this(null, name, name, typeInfo, false);
    }

    public NamedExpression(String name, String alias, AbstractValue typeInfo) {
        this(null, name, alias, typeInfo, true);
    }

    public NamedExpression(TableRef source, String name) {
        this(source, name, name, null, false);
    }

    public NamedExpression(TableRef source, String name, String alias) {
        this(source, name, alias, null, true);
    }

    public NamedExpression(TableRef source, String name, String alias, AbstractValue typeInfo) {
        this(source, name, alias, typeInfo, true);
    }

    public NamedExpression(TableRef source, String name, AbstractValue typeInfo) {
        this(source, name, name, typeInfo, false);
    }

    /**
     * Creates a aliased expression.
     *
     * @param source   the source table
     * @param name     the field name
     * @param alias    the field alias
     * @param typeInfo the type information
     * @param builtIn  the flag passed to the base expression
     */
    public NamedExpression(TableRef source, String name, String alias,
                           AbstractValue typeInfo, boolean builtIn) {
        this(source, name, alias, typeInfo, builtIn, null);
    }

    public NamedExpression(TableRef source, String name, String alias,
                           AbstractValue typeInfo, boolean builtIn, String originalValue) {
        super(name, alias, builtIn);
        this.source = source;
        this.typeInfo = typeInfo;
        this.alias = alias;
    }

    /**
     * Returns the resolved value type of this expression.
     */
    public AbstractValue getTypeInfo() {
        return typeInfo;
    }

    /**
     * Returns true if this expression is unknown as undetermined.
     */
    public boolean isUndetermined() {
        return StatementParser.isUnresolved(typeInfo);
    }

    /**
     * Returns true if this expression is known to be a null constant.
     */
    public boolean isNullConstant() {
        try {
            AbstractValue vi = getTypeInfo();
            if (vi == null) {
                return false;
            }
            return vi.getValueType().getKind() == ValueKind.NULL;
        }
        catch (Exception e) {
        }

        return false;
    }

    /**
     * Returns a copy of this expression.
     */
    public Object clone() {
        NamedExpression p = new NamedExpression(source, getName(),
                getLabel(), typeInfo, isBuiltIn());
        p.copyFrom(this);

        return p;
    }

    public boolean matchesScope(String scope) {
        if (!StringUtils.isEmpty(scope)) {
            if (scope.equalsIgnoreCase(getName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true if this value expression may return multiple values.
     *
     * @return false always for aliased expression.
     */
    public boolean isMultiValued() {
        return false;
    }

    /**
     * Returns the general data type for this value source.
     */
    public ValueType getValueType() {
        return ValueType.getGeneral();
    }

    /**
     * Returns the source table.
     */
    public TableRef getSourceTable() {
        return source;
    }

    public TableRef getTable() { return getSourceTable(); }

    @Override
    public TableRef getTableRef() { return getSourceTable(); }
    
    public String getAlias() {
        return alias;
    }
}
