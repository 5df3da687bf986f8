package BrateVia;

import java.util.Enumeration;
import java.util.Vector;

class FacebookFeedWriter extends FeedWriter {
  /**
   * writeStart is called once more than this many entries have accumulated, i.e. on every 151st
   * entry.
   */
  private static final int JSON_RECORD_FLUSH_COUNT = 150;

  public static String metadataKey = "__metadata";
  public static String uriKey = "uri";
  public static String typeKey = "type";

  private int entryIndex = 0;
  private String qualifiedTableName = null;
  private String entityUrl = null;
  private boolean started = false;

  @Override
  public void initialize(ScriptState request) throws ServiceException {
    super.initialize(request);
    // Computed once here; every verbose entry reuses them in its metadata.
    qualifiedTableName = schemaName + "." + tableName;
    entityUrl = baseUrl + feedTitle;
  }

  @Override
  protected boolean isBatchable() {
    return true;
  }

  @Override
  protected void onError(ScriptState request, ServiceException error) throws ServiceException {
    super.onError(request, error);
    started = true;
  }

  @Override
  protected void writeFeedHeader(ScriptState request, DataItem record) throws ServiceException {
    // Only letters, digits, '_', '$' and '.' of the callback reach the output.
    String callback = dataRecord.getValue("odata:callback", true);
    if (!TextUtils.isBlank(callback)) {
      output.append(callbackName(callback)).append("(");
    }
    if (odataVersion >= 3.0) {
      if (odataVersion >= 4.0) {
        output.append("{\"@odata.context\":\"");
      } else {
        output.append("{\"odata.metadata\":\"");
      }
      output.append(baseUrl).append("$metadata#").append(StringUtils.urlEncode(feedTitle)).append("\",");

      String countStr = "";
      String returnCount = dataRecord.getValue("odata:return_count", true);
      // In 3.x the count appears only with inlinecount=allpages. In 4.0+ it appears when count is
      // true or a return count exists. A missing return count is written as 0.
      if (odataVersion < 4.0) {
        String inlineCountStr = dataRecord.getValue("odata:inlinecount", true);
        if (StringUtils.equalsIgnoreCase(inlineCountStr, "allpages")) {
          countStr = "\"odata.count\":" + (returnCount == null ? "0" : returnCount) + ",";
        }
      } else {
        String retrieveCountStr = dataRecord.getValue("odata:count", true);
        if (StringUtils.toBoolean(retrieveCountStr, false) || !StringUtils.isEmpty(dataRecord.getValue("odata:return_count", false))) {
          countStr = "\"@odata.count\":" + (returnCount == null ? "0" : returnCount) + ",";
        }
      }

      if (!StringUtils.isEmpty(countStr)) {
        output.append(countStr);
      }
      output.append("\"value\":[");
    } else {
      // Version 1.0 puts the array directly under "d"; 2.0 nests it under "d.results".
      if (odataVersion == 1.0) {
        output.append("{\r\n");
        output.append("\"d\" : ");
      } else {
        output.append("{\r\n");
        output.append("\"d\" : {\r\n");
        output.append("\"results\": ");
      }

      output.append("[");
    }
  }

  @Override
  protected void writeEntry(ScriptState request, DataItem record) throws ServiceException {
    rowCount++;

    // The key predicate is built before any output, because writeMetadata falls back to it for the
    // entity uri.
    appendKeyPredicate(record);

    if (formatAsEntry) {
      String callback = dataRecord.getValue("odata:callback", true);
      if (!TextUtils.isBlank(callback)) {
        output.append(callbackName(callback)).append("(");
      }
    }

    // Entries after the first are preceded by ", ", so entryIndex must advance only once the entry
    // is complete.
    if (entryIndex > 0) {
      output.append(", ");
    }
    output.append("{");

    if (formatAsEntry) {
      if (odataVersion >= 3.0) {
        if (odataVersion >= 4.0) {
          output.append("\"@odata.context\":\"").append(baseUrl).append("$metadata#")
                .append(StringUtils.urlEncode(feedTitle)).append("/$entity\"");
        } else {
          output.append("\"odata.metadata\":\"").append(baseUrl).append("$metadata#")
                .append(StringUtils.urlEncode(feedTitle)).append("/@Element\"");
        }
        appendSeparator();
      } else {
        output.append("\"d\" : {\r\n");
      }
    }
    
    if (odataVersion < 3.0) {
      writeMetadataWithoutBuffer(entityUrl, qualifiedTableName, "");
    }

    FeedRecord schema = request.getMetadata();

    // writing relationship if any
    for (int i = 1; i <= record.countValues("relationship:name"); i++) {
      String name = record.getValue("relationship:name", i);
      String fieldName = StringUtils.normalizeName(name);
      String table = record.getValue("relationship:table", i);
      String type = record.getValue("relationship:type", i);
      Vector<String> relColumns = schema.findKeys(fieldName + ":*");
      if (relColumns.size() > 0) {
        Vector<String> expandableColumns = (Vector<String>) expandColumns.get(fieldName);
        int count = StringUtils.toInt(record.getString(fieldName + "_count"), 0);
        // Type 1 renders as a single object, so exactly one item is written. Type 0 renders as an
        // array.
        if (StringUtils.relationshipType(type) == 1) {
          count = 1;
        }

        if (odataVersion < 3.0) {
          appendSeparator();
        }
        output.append("\"").append(name).append("\": ");
        Boolean isEmptyCollection = true;

        StringBuffer collection = new StringBuffer();

        String[] relColNames = new String[relColumns.size()];
        String[] relColAliases = new String[relColumns.size()];
        String[] relColTypes = new String[relColumns.size()];

        for (int j = 0; j < relColumns.size(); j++) {
          String rcol = relColumns.get(j).toString();
          // Columns excluded by the expand list leave null slots, which the write loop below
          // skips.
          if (null == expandableColumns || expandableColumns.contains(rcol)) {
            if (rcol.startsWith(fieldName + ":")) {
              relColNames[j] = rcol;
              relColAliases[j] = schema.getFieldName(rcol, true);

              // For fieldName "owner" and column "owner:id", the type key is "owner_id_type".
              relColTypes[j] = schema.getString(fieldName + "_" + rcol.substring(fieldName.length() + 1) + "_type");
            }
          }
        }

        for (int j = 0; j < count; j++) {
          collection.append("{");
          if (odataVersion < 3.0) {
            // Key values are indexed from 1. String keys are quoted, so abc becomes ('abc').
            String key = record.getValue(fieldName + "_key", j + 1);
            if (!StringUtils.isEmpty(key)) {
              String keyType = record.getValue(fieldName + "_key_type", j + 1);
              if (StringUtils.equals(keyType, "string")) {
                key = "'" + key + "'";
              }
              key = "(" + key + ")";
            }
            writeMetadata(baseUrl + table, schemaName + "." + table, key, collection);
            appendSeparatorTo(collection);
          }

          boolean hasPrevious = false;

          for (int k = 0; k < relColumns.size(); k++) {
            if (null != relColNames[k]) {
              // Row values are stored under the column name plus "_" and a zero-based row index,
              // e.g. "owner:id_0".
              String colValue = record.getString(relColNames[k] + "_" + j);

              if (isEmptyCollection && !StringUtils.isEmpty(colValue)) {
                isEmptyCollection = false;
              }
              if (hasPrevious) {
                appendSeparatorTo(collection);
              }
              writeProperty(relColAliases[k], relColTypes[k], colValue, collection);
              hasPrevious = true;
            }
          }

          collection.append("}");
          if (j < count - 1) {
            appendSeparatorTo(collection);
          }
        }

        // If every value is empty, the relationship is written as [] for type 0 and null
        // otherwise, even when count is positive.
        if (isEmptyCollection) { // empty collection
          if (StringUtils.relationshipType(type) == 0) {
            output.append("[]");
          } else {
            output.append("null");
          }
        } else {
          if (StringUtils.relationshipType(type) == 0) {
            output.append("[").append(collection).append("]");
          } else {
            output.append(collection);
          }
        }

        // From 3.0 the separator follows each relationship; below 3.0 it precedes it.
        if (odataVersion > 2.0) {
          appendSeparator();
        }
      }
    }

    boolean written = false;

    Enumeration<String> columns = null;
    // With selectAllColumns, every record key is written under its raw name. Otherwise the mapped
    // columns are written under their mapping names.
    if (selectAllColumns) {
      columns = record.getAllKeys(null, false).elements();
    } else {
      columns = columnMappings.keys();
    }
    // writing column values
    while (columns.hasMoreElements()) {
      String col = columns.nextElement();
      FeedWriter.ColumnMapping colMapping = getColumnMapping(col);
      String colName = StringUtils.normalizeName(colMapping.name);
      // A non-empty select list without "*" drops the columns it does not list.
      if (selectColumns.size() > 0 && !selectColumns.containsKey("*") && !selectColumns.containsKey(colName)) {
        continue;
      }

      Vector<String> values = record.getValues(col, true);
      if (null == values) {
        values = record.getValues(colName, true);
      }

      if (odataVersion < 3.0 || written) {
        appendSeparator();
      }

      String colType = colMapping.type;
      String alias = selectAllColumns ? col : colMapping.name;
      // Only the first value of a multi-valued column is written, and a missing column is written
      // as null.
      String colValue = (null == values ? null : values.elementAt(0));
      writePropertyWithoutBuffer(alias, colType, colValue);
      written = true;
    }
  
    // When no plain column was written, this removes the ", " left after the last relationship.
    if (!written) {
      trimTrailingComma(output);
    }

    // Closes the "d" wrapper opened for single-entry output below 3.0.
    if (formatAsEntry && odataVersion <= 2.0) {
      output.append("}");
    }

    output.append("}");

    entriesInChunk++;
    if (entriesInChunk > JSON_RECORD_FLUSH_COUNT) {
      writeStart(request);
      entriesInChunk = 0;
    }

    entryIndex++;
  }

  /**
   * For example, "cb(1);" becomes "cb1".
   */
  private static String callbackName(String callback) {
    StringBuilder name = new StringBuilder(callback.length());
    for (int i = 0; i < callback.length(); i++) {
      char c = callback.charAt(i);
      if (Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '.') {
        name.append(c);
      }
    }
    return name.toString();
  }

  private void writeMetadataWithoutBuffer(String uri, String type, String alias) {
    writeMetadata(uri, type, alias, output);
  }

  /**
   * The uri is written as uri plus alias; an empty alias falls back to the current key predicate.
   */
  private void writeMetadata(String uri, String type, String alias, StringBuffer buf) {
    buf.append("\r\n\"").append(metadataKey).append("\": {\r\n");
    if (uri != null) {
      if (StringUtils.isEmpty(alias)) {
        alias = keyPredicate.toString();
      }
      buf.append("\"").append(uriKey).append("\": \"").append(uri).append(alias).append("\"");
    }

    if (type != null) {
      if (uri != null) {
        appendSeparatorTo(buf);
      }
      buf.append("\"").append(typeKey).append("\": \"").append(type).append("\"\r\n");
    }
    buf.append("}");
  }

  /**
   * Removes at most one trailing ", ".
   */
  private void trimTrailingComma(StringBuffer buf) {
    if (StringUtils.equalsIgnoreCase(", ", buf.substring(buf.length() - ", ".length()))) {
      buf.delete(buf.length() - ", ".length(), buf.length());
    }
  }
    
}
