package BrateVia;

public class CachedMetadataProvider extends MetadataProviderBase {

  // Instance Variables

  private ProviderConnection conn;
  private MetadataStore metadataConn;
  private boolean exactFilterEnabled;


  // Constructor

  public CachedMetadataProvider (ProviderConnection connection, MetadataSource parent, MetadataStore metadataConnection) {

    super(connection, parent);
    this.conn = connection;
    this.metadataConn = metadataConnection;
    this.exactFilterEnabled = ProviderSettings.current.isEnabled(Feature.SupportsMetadataTableExactFilter, false);
  }


  // Methods

  @Override
  public ReportColumn[] getTables (String catalog, String schema, String tableName, String tableType) throws Exception {

    // First check to see if the table is in the metadata database.
    if (StringUtils.isNullOrEmpty(tableName) == false) {

      // Fall back to the connection's catalog and schema.
      catalog = StringUtils.orDefault(catalog, conn.getCatalog());
      schema = StringUtils.orDefault(schema, conn.getSchema());

      ReportColumn[] tables = metadataConn.findTables(catalog, schema, tableName);

      if (tables != null) {
        return tables;
      }
    }

    // If the table is not in the metadata database, ask the parent provider.
    if (parentProvider != null) {
      return parentProvider.getTables(catalog, schema, tableName, tableType);
    }

    return new ReportColumn[0];
  }

  
  @Override
  public ReportDefinition[] getColumns (String catalog, String schema, String tableName, String[] columnNames) throws Exception {

    // First check to see if the columns are in the metadata database.
    if (StringUtils.isNullOrEmpty(tableName) == false) {

      // Fall back to the connection's catalog and schema.
      catalog = StringUtils.orDefault(catalog, conn.getCatalog());
      schema = StringUtils.orDefault(schema, conn.getSchema());

      ReportDefinition metadataTable = metadataConn.findTable(catalog, schema, tableName);

      if (metadataTable != null) {

        // Check to see if the passed in columns exist in the metadata table.
        if (columnNames == null || StringUtils.containsAll(columnNames, metadataTable.getColumnNames())) {
          return new ReportDefinition[] {metadataTable};
        }
      }
    }

    // If the table is not in the metadata database, ask the parent provider.
    if (parentProvider != null) {

      String tablePattern = null;

      // Pass the table name only when exact filtering is supported.
      if (exactFilterEnabled) {
        tablePattern = tableName;
      }

      return parentProvider.getColumns(catalog, schema, tablePattern, columnNames);
    }

    return new ReportDefinition[0];
  }
}
