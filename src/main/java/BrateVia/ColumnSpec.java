package BrateVia;

/** A column as a CREATE TABLE statement defines it (ColumnDefinition). */
public interface ColumnSpec
{
}
