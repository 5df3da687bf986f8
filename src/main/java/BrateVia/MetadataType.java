/*
 * Lists metadata categories, from catalogs down to keys, plus a Root value.
 */
package BrateVia;

public enum MetadataType {
    Catalogs,
    Schemas,
    Tables,
    Views,
    Procedures,
    Functions,
    Columns,
    Indexes,
    SpParameters,
    FunctionParameters,
    PrimaryKeys,
    ImportedForeignKeys,
    ExportedForeignKeys,
    Root
}
