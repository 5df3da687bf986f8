/*
 * Turns a parsed SQL-like statement into request parameters for the Facebook API: a field list, a
 * URL-encoded JSON filtering parameter and sort parameters. extractFilters walks the condition
 * tree from getRootValue and fills a map keyed "column[operator]", which buildFilteringParam turns
 * into JSON objects. When the walk runs with forFilteringParam false, IN lists are not kept as
 * filters. Their values go into the shared filterValues table instead, and buildFilters reads that
 * table to expand "col." select names, so the walk must run first for those values to appear.
 * Parts of the condition that cannot be sent are either dropped, which clears the flag read by
 * isFullyTranslated, or rejected with an exception, as chosen through setIgnoreUnsupported.
 */
package BrateVia;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class FacebookFilterTranslator extends BaseFilterTranslator {

    /**
     * Maps a column key to the values gathered for it. The "actioncollection" key is filled by
     * addActionCollection. Normalized column names are filled from IN lists met while extracting
     * with forFilteringParam false. appendSelectedFields turns a select name "col.X" into one
     * field per value under key X. Entries are only appended here, never cleared.
     */
    public Hashtable<String, ArrayList<String>> filterValues = new Hashtable<String, ArrayList<String>>();
    /**
     * When true (the default), an unsupported part of the condition is skipped and fullyTranslated
     * is cleared; when false, the same cases throw the error built by ExceptionFactory with code
     * 393217.
     */
    private boolean ignoreUnsupported = true;
    /**
     * Reset to true at the start of each extractFilters call and set false whenever a branch or
     * comparison is dropped. A LIKE with only a leading wildcard is dropped this way even when
     * ignoreUnsupported is false.
     */
    private boolean fullyTranslated = true;
    /**
     * Assigned during AND handling from the column named by the comparison just right of the AND.
     * extractFilters does not reset it, so its value carries into later comparisons and later
     * calls, where it makes a repeated key with a different value throw.
     */
    private boolean targetIdLinked = false;
    /**
     * Enables the wider column mapping for the filtering parameter and the extra name fallbacks in
     * resolveFieldName.
     */
    private boolean supportEnhancedSql = false;

    public boolean isFullyTranslated() {
        return fullyTranslated;
    }

    public void setIgnoreUnsupported(boolean ignoreUnsupported) {
        this.ignoreUnsupported = ignoreUnsupported;
    }

    /**
     * Splits a comma-separated list and appends every piece to the "actioncollection" entry,
     * creating the entry on first use. Duplicates are kept, so "a,b" followed by "b" yields [a, b,
     * b]. Nothing is added when the split gives null or no pieces.
     */
    public void addActionCollection(String collectionList) {
        String columnName = "actioncollection";
        String[] splitText = StringUtils.split(collectionList, ',');
        if ((splitText != null) && (splitText.length > 0)) {
            ArrayList<String> addedValues = new ArrayList<String>();
            if (filterValues.containsKey(columnName)) {
                addedValues = filterValues.get(columnName);
            } else {
                filterValues.put(columnName, addedValues);
            }
            for (int j = 0; j < splitText.length; j++) {
                addedValues.add(splitText[j]);
            }
        }
    }

    /**
     * Groups selected columns by their "other:breakdown" metadata value. Each group maps to the
     * names to request, taken from "other:breakdownname" or, when that is empty, from
     * "other:internalcolumnname". Columns missing from metadata or without a breakdown are
     * ignored, and a name is not added twice to the same group.
     */
    public Hashtable<String, List<String>> collectBreakdowns(BaseStatement statement, ColumnMetadata metadata)
            throws AdsConfigException {
        Hashtable<String, List<String>> breakdowns = new Hashtable<String, List<String>>();
        if (statement.getExpressions() != null) {
            boolean containsWildcard = false;
            ExpressionList expressions = statement.getExpressions();
            // The loop stops at the first wildcard, so columns listed before it are still grouped
            // and those after it are not. A statement with no expressions yields an empty table.
            for (int i = 0; i < expressions.size(); i++) {
                if (expressions.get(i) instanceof WildcardExpression) {
                    containsWildcard = true;
                    break;
                } else if (!containsWildcard) {
                    if (metadata.hasColumn((expressions.get(i)).getName())) {
                        int colIndex = metadata.indexOfColumn((expressions.get(i)).getName());
                        if (!StringUtils.isEmpty(metadata.getAttribute(colIndex, "other:breakdown"))) {
                            List<String> existing = null;
                            String breakdownName = metadata.getAttribute(colIndex, "other:breakdown");
                            if (breakdowns.containsKey(breakdownName)) {
                                existing = breakdowns.get(breakdownName);
                            } else {
                                existing = new ArrayList<String>();
                                breakdowns.put(breakdownName, existing);
                            }
                            String columnName = metadata.getAttribute(colIndex, "other:breakdownname");
                            if (StringUtils.isEmpty(columnName)) {
                                columnName = metadata.getAttribute(colIndex, "other:internalcolumnname");
                            }
                            if (!StringUtils.contains(existing, columnName)) {
                                existing.add(columnName);
                            }
                        }
                    }
                }
            }
        }
        return breakdowns;
    }

    /**
     * Builds the "&filtering=" query parameter from filters extracted with forFilteringParam true,
     * so each key holds an upper-case API operator such as IN or GREATER_THAN. Returns an empty
     * string when no key resolves to a field name.
     */
    public String buildFilteringParam(BaseStatement statement, RequestContext context, ColumnMetadata metadata)
            throws AdsConfigException {
        Hashtable<String, String> filters = extractFilters(statement, context, metadata, true);
        String tableName = statement.getTargetName();
        StringBuilder text = new StringBuilder();
        // Hashtable key order is unspecified, so the objects in the array need not follow the
        // order of the WHERE clause.
        Enumeration<String> enumFilters = filters.keys();
        while (enumFilters.hasMoreElements()) {
            // keys have the form column[operator]
            String columnText = enumFilters.nextElement();
            String valueText = filters.get(columnText);
            // The column part of the key was lowercased by walkFilterTree; resolveFieldName maps
            // it to the API field name, which is empty for inputs.
            String columnName = resolveFieldName(metadata, tableName,
                    columnText.substring(0, columnText.indexOf('[')));
            String operator = columnText.substring(columnText.indexOf('[') + 1, columnText.indexOf(']'));
            if (StringUtils.isEmpty(columnName)) {
                continue; // an input (DatePreset, Level, ...) is a parameter of the request, not a field to filter on
            }
            if (text.length() > 0) {
                text.append(",");
            }
            text.append("{");
            text.append("\"field\": ");
            text.append(StringUtils.quote(columnName));
            text.append(", \"operator\": ");
            text.append(StringUtils.quote(operator));
            text.append(", \"value\": ");
            // Values that walkFilterTree built as arrays, such as IN lists or equalities rewritten
            // to IN, already start with "[" and are written as raw JSON, while scalars are quoted.
            // For example, Status = 'ACTIVE' arrives as key status[IN] with value [quoted ACTIVE]
            // and becomes an object with operator "IN" and that array as its value.
            if (valueText.startsWith("[")) {
                text.append(valueText);
            } else {
                text.append(StringUtils.quote(valueText));
            }
            text.append("}");
        }
        if (text.length() > 0) {
            // Only the joined objects are URL-encoded; the enclosing brackets are appended as they
            // are.
            return "&filtering=[" + StringUtils.urlEncode(text.toString()) + "]";
        }
        return text.toString();
    }

    /**
     * Returns the field list for the selected columns, or an empty string when the statement has
     * no expressions. filters and fieldList are passed on so that "col." names with no gathered
     * values can still be resolved.
     */
    public String buildFilters(BaseStatement statement, ColumnMetadata metadata, Hashtable<String, String> filters,
            FieldList fieldList, boolean forApi) throws AdsConfigException {
        if (statement.getExpressions() != null) {
            StringBuilder text = new StringBuilder();
            boolean generateFilters = true;
            // A lone * against the adinsights target (in any case) produces no field list at all,
            // instead of one field per metadata column.
            if ((statement.getExpressions().size() == 1)
                    && (statement.getExpressions().get(0) instanceof WildcardExpression)
                    && StringUtils.equalsIgnoreCase("adinsights", statement.getTargetName())) {
                generateFilters = false;
            }
            if (generateFilters) {
                // The instance filterValues is passed here, so IN values gathered by an earlier
                // extractFilters call with forFilteringParam false decide how "col." columns
                // expand.
                appendSelectedFields(text, statement, metadata, filters, fieldList, filterValues);
            }
            return text.toString();
        }
        return "";
    }

    /**
     * Resets fullyTranslated, then walks the condition tree from the statement's root value. With
     * forFilteringParam true, keys carry upper-case API operator names for buildFilteringParam.
     * With false, keys carry the statement's own operator names checked against each column's
     * "other:supportedfilters", and IN lists go into filterValues instead of the result.
     */
    public Hashtable<String, String> extractFilters(BaseStatement statement, RequestContext execContext,
            ColumnMetadata metadata, boolean forFilteringParam) throws AdsConfigException {
        this.fullyTranslated = true;
        // The lowercased table name is only compared ignoring case, against AdInsightsMMM.
        String tableName = statement.getTargetName().toLowerCase();
        statement.getExpressions();
        Hashtable<String, String> filters = new Hashtable<String, String>();
        walkFilterTree(statement, statement.getRootValue(), filters, execContext, metadata, tableName, forFilteringParam);
        return filters;
    }

    /**
     * Only the first ORDER BY item is used, and only when its column exists in metadata with a
     * non-empty "other:internalcolumnname". For example, ORDER BY Spend DESC with internal name
     * spend gives "&sort_by=spend&sort_dir=desc". Any direction other than Desc becomes asc, and
     * statements that are not ordered or columns that are not mapped give "".
     */
    public String buildSortParam(BaseStatement statement, ColumnMetadata metadata) throws AdsConfigException {
        String text = "";
        if (statement instanceof OrderedStatement) {
            OrderedStatement sortingStmt = (OrderedStatement) statement;
            if (sortingStmt.getSortItems().size() != 0) {
                SortItem sortItem = sortingStmt.getSortItems().get(0);
                String columnName = sortItem.getColumnName();
                if (metadata.hasColumn(columnName)
                        && !StringUtils.isEmpty(metadata.getStringAttribute(columnName, "other:internalcolumnname"))) {
                    String direction = sortItem.getDirection() == SortDirection.Desc ? "desc" : "asc";
                    text = "&sort_by=" + StringUtils.urlEncode(metadata
                            .getStringAttribute(columnName, "other:internalcolumnname")) + "&sort_dir=" + direction;
                }

            }
        }
        return text;
    }

    /**
     * Recursively adds one entry per supported comparison to filters, keyed by the lowercase
     * column name plus "[operator]". AND nodes recurse into both sides, any other logical operator
     * ends the walk of its subtree, and each comparison is checked, mapped and normalized before
     * being stored.
     */
    private void walkFilterTree(BaseStatement statement, AbstractValue node, Hashtable<String, String> filters,
            RequestContext context, ColumnMetadata metadata, String tableName, boolean forFilteringParam)
            throws AdsConfigException {
        if (node == null) {
            return;
        }
        if (node instanceof LogicalStatement) {
            LogicalStatement logicalStatement = (LogicalStatement) node;
            AbstractValue leftVal = logicalStatement.getLeft();
            AbstractValue rightVal = logicalStatement.getRight();
            // leftVal becomes the rightmost leaf of the left subtree and rightVal the leftmost
            // leaf of the right subtree, i.e. the two comparisons on either side of this operator
            // in a chain such as a AND b AND c.
            while (leftVal instanceof LogicalStatement) {
                leftVal = ((LogicalStatement) leftVal).getRight();
            }
            while (rightVal instanceof LogicalStatement) {
                rightVal = ((LogicalStatement) rightVal).getLeft();
            }
            // The target name comes from whichever side of the comparison is a column expression;
            // a leaf that is not a comparison, or one with no column, leaves it empty.
            String leftTarget = "";
            if (leftVal instanceof ComparisonStatement) {
                if (((ComparisonStatement) leftVal).getLeft() instanceof Expression) {
                    leftTarget = ((ComparisonStatement) leftVal).getLeftName();
                } else if (((ComparisonStatement) leftVal).getRight() instanceof Expression) {
                    leftTarget = ((ComparisonStatement) leftVal).getRightName();
                }
            }
            String rightTarget = "";
            if (rightVal instanceof ComparisonStatement) {
                if (((ComparisonStatement) rightVal).getLeft() instanceof Expression) {
                    rightTarget = ((ComparisonStatement) rightVal).getLeftName();
                } else if (((ComparisonStatement) rightVal).getRight() instanceof Expression) {
                    rightTarget = ((ComparisonStatement) rightVal).getRightName();
                }
            }
            // bottomRight is found by the same leftward descent as rightVal, so bottomRightTarget
            // always equals rightTarget.
            AbstractValue bottomRight = logicalStatement.getRight();
            while (bottomRight instanceof LogicalStatement) {
                bottomRight = ((LogicalStatement) bottomRight).getLeft();
            }
            String bottomRightTarget = "";
            if (bottomRight instanceof ComparisonStatement) {
                if (((ComparisonStatement) bottomRight).getLeft() instanceof Expression) {
                    bottomRightTarget = ((ComparisonStatement) bottomRight).getLeftName();
                } else if (((ComparisonStatement) bottomRight).getRight() instanceof Expression) {
                    bottomRightTarget = ((ComparisonStatement) bottomRight).getRightName();
                }
            }
            switch (logicalStatement.getOperator()) {
                case And:
                    // Since bottomRightTarget equals rightTarget, the test passes whenever the
                    // right neighbour names a column, and targetIdLinked then becomes true exactly
                    // when that name is target or id in any case. For id = 1 AND id = 2 on a
                    // mapped id column it becomes true, and the second comparison throws because
                    // id's key already holds 1.
                    if ((bottomRightTarget.length() > 0
                            && StringUtils.equalsIgnoreCase(leftTarget, bottomRightTarget))
                            || (bottomRightTarget.length() > 0
                                    && StringUtils.equalsIgnoreCase(rightTarget, bottomRightTarget))) {
                        this.targetIdLinked = (StringUtils.equalsIgnoreCase(bottomRightTarget, "target")
                                && StringUtils.equalsIgnoreCase(leftTarget, "target"))
                                || (StringUtils.equalsIgnoreCase(bottomRightTarget, "id")
                                        && StringUtils.equalsIgnoreCase(leftTarget, "id"))
                                || (StringUtils.equalsIgnoreCase(bottomRightTarget, "target")
                                        && StringUtils.equalsIgnoreCase(rightTarget, "target"))
                                || (StringUtils.equalsIgnoreCase(bottomRightTarget, "id")
                                        && StringUtils.equalsIgnoreCase(rightTarget, "id"));
                    }
                    // The left side is walked before the right, so for a repeated key the left
                    // value is stored first.
                    walkFilterTree(statement, logicalStatement.getLeft(), filters, context, metadata, tableName,
                            forFilteringParam);
                    walkFilterTree(statement, logicalStatement.getRight(), filters, context, metadata, tableName,
                            forFilteringParam);
                    break;
                // An OR ends the walk at this node, so nothing below it is added. With
                // ignoreUnsupported true, the other AND branches still contribute, so fewer
                // conditions are sent and fullyTranslated records that.
                case Or:
                    if (ignoreUnsupported) {
                        fullyTranslated = false;
                        return;
                    } else {
                        throw ExceptionFactory.create(new ErrorDetail(ErrorCategory.DATA_SOURCE, 393217,
                                "The OR operator is not supported unless the SupportEnhancedSql option is enabled."));
                    }
                default:
                    if (ignoreUnsupported) {
                        fullyTranslated = false;
                        return;
                    } else {
                        throw ExceptionFactory.create(new ErrorDetail(ErrorCategory.DATA_SOURCE, 393217,
                                "Invalid logical operator.  Only the AND operator is supported unless the SupportEnhancedSql option is enabled."));
                    }
            }
        } else if (node instanceof ComparisonStatement) {
            FilterOperator operator;
            Expression exp;
            AbstractValue value;
            ComparisonStatement comparisonStatement = (ComparisonStatement) node;
            operator = comparisonStatement.getOperator();

            // A column on either side of the comparison is accepted; a comparison with no column
            // on either side is skipped without touching fullyTranslated.
            if (comparisonStatement.getLeft() instanceof Expression) {
                exp = (Expression) comparisonStatement.getLeft();
                value = comparisonStatement.getRight();
            } else if (comparisonStatement.getRight() instanceof Expression) {

                exp = (Expression) comparisonStatement.getRight();
                value = comparisonStatement.getLeft();
            } else {

                return;
            }
            if ((exp instanceof BlockStatement) || (exp instanceof FunctionStatement)) {
                if (ignoreUnsupported) {
                    fullyTranslated = false;
                    return;
                } else {
                    throw ExceptionFactory.create(new ErrorDetail(ErrorCategory.DATA_SOURCE, 393217,
                            "The Facebook API does not support functions in the filter."));
                }
            }
            // For the filtering parameter, the name comes from toApiOperator, which returns "" for
            // operators it does not map, such as LIKE; the LIKE check below sets "like" again.
            String apiOperatorName = comparisonStatement.getOperatorName();
            if (forFilteringParam) {
                apiOperatorName = toApiOperator(operator);
            }
            String text = exp.getName().toLowerCase();
            boolean columnMapped = false;
            ReportColumn column = ParamUtil.getColumn(statement.getTargetName(), text, metadata);
            // Decides whether the API can filter on the column. For the filtering parameter, a
            // non-empty "other:selectname" is enough. With supportEnhancedSql, a breakdown column
            // qualifies, and otherwise the select name must not start with "col." (ignoring case)
            // or equal "actions". Outside the filtering parameter, the operator name must appear
            // in the column's comma-separated "other:supportedfilters".
            if (forFilteringParam) {
                if (supportEnhancedSql) {
                    String selectName = column.getAttribute("other:selectname");
                    columnMapped = !StringUtils.isEmpty(column.getAttribute("other:breakdown"));
                    if (!columnMapped) {
                        columnMapped = !StringUtils.isEmpty(selectName)
                                && !StringUtils.startsWith(selectName, "col.", true)
                                && !StringUtils.equalsIgnoreCase(selectName, "actions");
                    }
                } else {
                    columnMapped = !StringUtils.isEmpty(column.getAttribute("other:selectname"));
                }
            } else {
                columnMapped = containsToken(apiOperatorName, column.getAttribute("other:supportedfilters"));
            }
            // On the field-list path, IN lists on mapped columns are not filters. Each non-empty
            // literal is added once to filterValues under the normalized column key, and the
            // comparison adds nothing to filters. The value is cast to CompositeStatement, so the
            // right side of IN must be a list here.
            if (operator == FilterOperator.IN && columnMapped && !forFilteringParam) {
                AbstractValue[] values = ((CompositeStatement) value).getChildren();
                text = StringUtils.normalizeKey(exp.getName());
                for (AbstractValue item : values) {
                    if (item instanceof LiteralStatement) {
                        ArrayList<String> list = null;
                        if (filterValues.containsKey(text)) {
                            list = filterValues.get(text);
                        } else {
                            list = new ArrayList<String>();
                            filterValues.put(text, list);
                        }
                        String itemValue = ((LiteralStatement) item).getValueType().asString(null);
                        if (!StringUtils.isEmpty(itemValue) && !list.contains(itemValue)) {
                            list.add(itemValue);
                        }
                    }
                }
                return;
            }
            // A column that is not mapped can still be filtered with = when its metadata marks
            // IsPseudoColumn true.
            if (!columnMapped) {
                columnMapped = (operator == FilterOperator.EQUAL)
                        && StringUtils.toBoolean(metadata.getStringAttribute(text, "IsPseudoColumn"), false);
            }
            if (operator == FilterOperator.NOT_IN) {
                apiOperatorName = "not_in";
            }
            // Operators outside these eight are unsupported. LIKE is matched first, so its name is
            // "like" whatever toApiOperator returned.
            if (operator == FilterOperator.LIKE) {
                apiOperatorName = "like";
            } else if ((operator != FilterOperator.EQUAL) && (operator != FilterOperator.NOT_EQUAL)
                    && (operator != FilterOperator.SMALLER) && (operator != FilterOperator.SMALLER_EQUAL)
                    && (operator != FilterOperator.BIGGER) && (operator != FilterOperator.BIGGER_EQUAL)
                    && (operator != FilterOperator.IN) && (operator != FilterOperator.LIKE)) {
                if (ignoreUnsupported) {
                    fullyTranslated = false;
                    return;
                } else {
                    throw ExceptionFactory.create(new ErrorDetail(ErrorCategory.DATA_SOURCE, 393217,
                            "The operator [" + comparisonStatement.getOperatorName() + "] is not supported."));
                }
            }
            String valueText = "";
            // A list becomes an array of trimmed items, each passed through StringUtils.quote and
            // joined with commas, with NULL items written as empty strings. An empty list leaves
            // valueText empty instead of producing brackets.
            if (value instanceof CompositeStatement) {
                CompositeStatement csText = (CompositeStatement) value;
                for (int j = 0; j < csText.getChildren().length; j++) {
                    String nextText = "";
                    ValueType currentValue = csText.getChildren()[j].getValueType();
                    if (currentValue.getKind() == ValueKind.NULL) {
                        nextText = "";
                    } else {
                        nextText = currentValue.asString("").trim();
                    }
                    if (j > 0) {
                        valueText = valueText + ",";
                    }
                    valueText += StringUtils.quote(nextText);
                }
                if (!valueText.equals("")) {
                    valueText = "[" + valueText + "]";
                }
            } else if (value.getValueType().getKind() == ValueKind.NULL) {
                valueText = "";
            } else {
                valueText = value.getValueType().asString("");
            }
            // For the filtering parameter, a non-numeric equality, or any equality on
            // AdInsightsMMM, is rewritten as a one-item in or not_in list. Name = 'abc' becomes in
            // with value [quoted abc], while Clicks = 10 stays equal with value 10. Range
            // comparisons need a numeric value; otherwise the column counts as not mapped and is
            // dropped or rejected below.
            if (forFilteringParam) {
                if (apiOperatorName.equals("equal") || apiOperatorName.equals("not_equal")) {
                    if (!StringUtils.isNumeric(valueText)
                            || StringUtils.equalsIgnoreCase(tableName, "AdInsightsMMM")) {
                        if (apiOperatorName.equals("equal")) {
                            apiOperatorName = "in";
                        } else {

                            apiOperatorName = "not_in";
                        }
                        valueText = "[" + StringUtils.quote(valueText) + "]";
                    }
                } else if (apiOperatorName.equals("greater_than_or_equal") || apiOperatorName.equals("greater_than")
                        || apiOperatorName.equals("less_than_or_equal") || apiOperatorName.equals("less_than")) {
                    if (!StringUtils.isNumeric(valueText)) {
                        columnMapped = false;
                    }
                }
            }
            if (columnMapped) {
                // SQL wildcards are mapped to contains / starts_with
                if (apiOperatorName.equals("not_like")) {
                    if (valueText.indexOf('%') == 0) {
                        valueText = valueText.substring(1, valueText.length());
                    }
                    if ((valueText.length() > 0) && (valueText.lastIndexOf('%') == (valueText.length() - 1))) {
                        valueText = valueText.substring(0, valueText.length() - 1);
                    }
                    apiOperatorName = "not_contain";
                } else if (apiOperatorName.equals("like")) {
                    if ((valueText.indexOf('%') == 0) && (valueText.lastIndexOf('%') != (valueText.length() - 1))) {
                        fullyTranslated = false;
                        return;
                    } else if ((valueText.length() > 0) && (valueText.indexOf('%') != 0)
                            && (valueText.lastIndexOf('%') == (valueText.length() - 1))) {
                        valueText = valueText.substring(0, valueText.length() - 1);
                        apiOperatorName = "starts_with";
                    } else {
                        if (valueText.indexOf('%') == 0) {
                            valueText = valueText.substring(1, valueText.length());
                        }
                        if ((valueText.length() > 0) && (valueText.lastIndexOf('%') == (valueText.length() - 1))) {
                            valueText = valueText.substring(0, valueText.length() - 1);
                        }
                        apiOperatorName = "contain";
                    }
                }
                // Operator names in keys for the filtering parameter are upper case, e.g.
                // status[STARTS_WITH].
                if (forFilteringParam) {
                    apiOperatorName = apiOperatorName.toUpperCase();
                }
                String key = text + "[" + apiOperatorName + "]";
                // A repeated column and operator is merged. For target or id, or while
                // targetIdLinked is set, the values must match, and a conflict throws regardless
                // of ignoreUnsupported. For other columns the values are joined with a comma, so
                // clicks > 5 AND clicks > 7 gives clicks[GREATER_THAN] holding "5,7".
                if (filters.containsKey(key)) {
                    String existing = filters.get(key);
                    filters.remove(key);
                    String name = key.substring(0, key.indexOf('['));
                    if (this.targetIdLinked || StringUtils.equalsIgnoreCase(name, "target")
                            || StringUtils.equalsIgnoreCase(name, "id")) {
                        if (!existing.equals(valueText)) {
                            throw ExceptionFactory.create(new ErrorDetail(ErrorCategory.DATA_SOURCE, 393217,
                                    "Invalid use of AND operator. Multiple, distinct values for " + name
                                            + " should not be linked together."));
                        }
                        filters.put(key, valueText);
                    } else {
                        filters.put(key, existing + "," + valueText);
                    }
                } else {
                    filters.put(key, valueText);
                }
            } else {
                // A column that is not mapped is dropped when ignoreUnsupported is true.
                // Otherwise, the date, level and status inputs of AdInsights, and a Target column
                // on any table, are left out of filters without clearing fullyTranslated, and any
                // other column throws.
                if (ignoreUnsupported) {
                    fullyTranslated = false;
                    return;
                } else if ((StringUtils.equalsIgnoreCase(statement.getTargetName(), "AdInsights") && (StringUtils
                        .equalsIgnoreCase(text, "DatePreset") || StringUtils.equalsIgnoreCase(text, "DateStart")
                        || StringUtils.equalsIgnoreCase(text, "DateEnd")
                        || StringUtils.equalsIgnoreCase(text, "TimeIncrement")
                        || StringUtils.equalsIgnoreCase(text, "Level")
                        || StringUtils.equalsIgnoreCase(text, "AdEffectiveStatus")))
                        || StringUtils.equalsIgnoreCase(text, "Target")) {
                } else {
                    throw ExceptionFactory.create(new ErrorDetail(ErrorCategory.DATA_SOURCE, 393217,
                            "The Facebook API does not support filtering on the '" + text + "' column."));
                }
            }
        }
    }

    /**
     * Maps a FilterOperator to the lower-case name used in the filtering parameter; CONTAINS maps
     * to "contain", and operators without a branch here, LIKE among them, give "".
     */
    private String toApiOperator(FilterOperator op) {
        String operator = "";
        if (op == FilterOperator.NONE) {
            operator = "none";
        } else if (op == FilterOperator.EQUAL) {
            operator = "equal";
        } else if (op == FilterOperator.BIGGER_EQUAL) {
            operator = "greater_than_or_equal";
        } else if (op == FilterOperator.BIGGER) {
            operator = "greater_than";
        } else if (op == FilterOperator.SMALLER_EQUAL) {
            operator = "less_than_or_equal";
        } else if (op == FilterOperator.SMALLER) {
            operator = "less_than";
        } else if (op == FilterOperator.NOT_EQUAL) {
            operator = "not_equal";
        } else if (op == FilterOperator.IN) {
            operator = "in";
        } else if (op == FilterOperator.NOT_IN) {
            operator = "not_in";
        } else if (op == FilterOperator.CONTAINS) {
            operator = "contain";
        }
        return operator;
    }

    /**
     * True only when sourceList, split on commas, holds an exact, case-sensitive match for target;
     * an empty list gives false. With the list "equal,in", "in" matches but "IN" does not.
     */
    private static boolean containsToken(String target, String sourceList) {
        boolean tokenFound = false;
        if (!StringUtils.isEmpty(sourceList)) {
            String[] pieces = StringUtils.splitOn(sourceList, ",");
            for (String piece : pieces) {
                if (piece.equals(target)) {
                    tokenFound = true;
                    break;
                }
            }
        }
        return tokenFound;
    }

    /**
     * Writes the field list for the selected columns into param as entries "name{sub1,sub2}"
     * joined by ", ", in first-seen order. A wildcard selects every metadata column not flagged
     * "other:ignoreonwildcard"; otherwise each selected expression is resolved to its column.
     * Pseudo columns and columns without a select name contribute nothing.
     */
    private static void appendSelectedFields(StringBuilder param, BaseStatement statement, ColumnMetadata metadata,
            Hashtable<String, String> params, FieldList fields, Hashtable<String, ArrayList<String>> filterValues)
            throws AdsConfigException {
        Hashtable<String, Vector<String>> fieldNames = new Hashtable<String, Vector<String>>();
        Vector<String> fieldNameList = new Vector<String>();
        boolean containsWildcard = false;
        // Any wildcard among the expressions switches to the full metadata column list, so named
        // columns listed next to * are not added a second time.
        for (Expression expression : statement.getExpressions()) {
            if (expression instanceof WildcardExpression) {
                containsWildcard = true;
                break;
            }
        }
        Vector<String> columnNames = new Vector<String>();
        if (containsWildcard) {
            for (int j = 0; j < metadata.getColumnCount(); j++) {
                if (!StringUtils.toBoolean(metadata.getAttribute(j, "other:ignoreonwildcard"), false)) {
                    columnNames.add(metadata.getColumnName(j));
                }
            }
        } else {
            for (Expression expression : statement.getExpressions()) {
                columnNames.add(ParamUtil.getColumn(expression.getName(), metadata).getName());
            }
        }
        for (int i = 0; i < columnNames.size(); i++) {
            int columnIndex = metadata.indexOfColumn(columnNames.get(i));
            String selectName = metadata.getAttribute(columnIndex, "other:selectname");
            boolean isPseudoColumn = StringUtils.toBoolean(metadata.getAttribute(columnIndex, "other:pseudocolumn"),
                    false);
            if (isPseudoColumn || StringUtils.isEmpty(selectName)) {
            } else if (selectName.indexOf("col.") > -1) {
                String colName = selectName.substring(selectName.indexOf("col.") + 4);
                if ((filterValues != null) && filterValues.containsKey(colName)) {
                    ArrayList<String> actionValues = filterValues.get(colName);
                    for (String action : actionValues) {
                        action = BaseGraphApiSource.normalizeFieldName(action);
                        addFieldEntry(action, fieldNames, fieldNameList);
                    }
                } else if ((params != null) && (fields != null)) {
                    String resVal = BaseGraphApiSource.resolveParam(colName, params, fields);
                    resVal = BaseGraphApiSource.normalizeFieldName(resVal);
                    addFieldEntry(resVal, fieldNames, fieldNameList);
                }
            } else {
                addFieldEntry(selectName, fieldNames, fieldNameList);
            }
        }
        // Entries with sub-fields are written with braces, so actions-value, actions-type and id
        // give "actions{value,type}, id"; a separator is added only before non-empty text.
        for (String name : fieldNameList) {
            Vector<String> subFieldList = fieldNames.get(name);
            String text = name;
            for (int j = 0; j < subFieldList.size(); j++) {
                text = (j == 0) ? (text + "{") : (text + ",");
                text = text + subFieldList.elementAt(j);
            }
            if (subFieldList.size() > 0) {
                text = text + "}";
            }
            if ((param.length() > 0) && !StringUtils.isEmpty(text)) {
                param.append(", ");
            }
            param.append(text);
        }
    }

    // a name of the form field-subfield is grouped under its field
    private static void addFieldEntry(String name, Hashtable fieldNames, Vector<String> fieldNameList) {
        // Splits at the first '-' only when it is not the first character, so "-x" is kept whole.
        // The first occurrence of a field fixes its place in fieldNameList, and later sub-fields
        // are appended with duplicates kept.
        String subField = "";
        if (name.indexOf('-') > 0) {
            subField = name.substring(name.indexOf('-') + 1);
            name = name.substring(0, name.indexOf('-'));
        }
        Vector<String> subFieldList = null;
        if (fieldNames.containsKey(name)) {
            subFieldList = (Vector<String>) fieldNames.get(name);
        } else {
            subFieldList = new Vector<String>();
            fieldNames.put(name, subFieldList);

            if (!fieldNameList.contains(name)) {
                fieldNameList.add(name);
            }
        }
        if (!StringUtils.isEmpty(subField)) {
            subFieldList.add(subField);
        }
    }

    /**
     * Maps a lowercase filter column to its API field name, normally its "other:selectname", which
     * may be empty. With supportEnhancedSql, "other:filtername" takes priority. An empty or
     * "col."-prefixed name then falls back to "other:internalcolumnname" and after that to
     * "other:breakdownname". For a column with an alias, underscores become dots, so ad_name
     * becomes ad.name.
     */
    private String resolveFieldName(ColumnMetadata metadata, String tableName, String columnName)
            throws AdsConfigException {
        String internalName = metadata.getStringAttribute(columnName, "other:selectname");
        if (supportEnhancedSql) {
            if (!StringUtils.isEmpty(metadata.getStringAttribute(columnName, "other:filtername"))) {
                internalName = metadata.getStringAttribute(columnName, "other:filtername");
            }
            if (StringUtils.isEmpty(internalName) || StringUtils.startsWith(internalName, "col.", true)) {
                internalName = metadata.getStringAttribute(columnName, "other:internalcolumnname");
            }
            if (StringUtils.isEmpty(internalName) || StringUtils.startsWith(internalName, "col.", true)) {
                internalName = metadata.getStringAttribute(columnName, "other:breakdownname");
            }
            if (!StringUtils.isEmpty(metadata.getAlias(columnName))) {
                internalName = internalName.replace('_', '.');
            }
        }
        return internalName;
    }

    public void setSupportEnhancedSql(boolean enabled) {
        this.supportEnhancedSql = enabled;
    }
}
