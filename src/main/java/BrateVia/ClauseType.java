package BrateVia;

public enum ClauseType {
    COLUMNS, CRITERIA, GROUPBY, ORDERBY
}
