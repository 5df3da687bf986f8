/*
 * Contract that lists schema names and returns one schema's text by name.
 */
package cdata.jdbc.facebookads;

import java.util.List;

public interface ISchemaDefinition
{
  List<String> listSchemas();
  String getSchema(String schemaName) throws Exception;
}
