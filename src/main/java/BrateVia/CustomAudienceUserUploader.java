/*
 * Uploads user records to a custom audience's users endpoint in one or more form-encoded POST
 * requests. execute reads the inputs and builds a shared JsonWriter holding the base payload
 * attributes. parseSchemaAndData then reads the schema into column names and parses the data,
 * setting numRecords, multiColumn and dataProcessingOptionsIndex as a side effect.
 * buildBatchPayload depends on those fields, so it must run after that parse; it slices the
 * records into pages of pageSize and hashes listed columns when asked. A session JSON from
 * buildSessionPayload numbers each request, and counts from the parsed response become the
 * outputs.
 */
package BrateVia;

import java.util.HashMap;

/**
 * This class handles user list data uploading logic against a custom audience.
 */
public class CustomAudienceUserUploader extends JsonPagedDataHandler implements Executable {

    // Internal state to keep track of number of records and the column names.
    private int numRecords = 0;
    /**
     * True only when the parsed schema has more than one column; it decides whether records are
     * read as arrays of cells and whether the schema is sent raw.
     */
    private boolean multiColumn = false;
    /**
     * Replaced in execute by the HashData input, which defaults to false there.
     */
    private boolean hashData = true;
    /**
     * Index of the column named DATA_PROCESSING_OPTIONS, matched ignoring case; -1 means no such
     * column, so no column index j ever equals it.
     */
    private int dataProcessingOptionsIndex = -1;
    /**
     * Records per request; execute accepts only values from 1 to 10000.
     */
    private int pageSize = 10000;
    /**
     * Maps column index to column name, which isHashedField uses to decide hashing cell by cell.
     */
    private HashMap<Integer, String> columnNames;
    /**
     * Holds the base payload attributes across all batches; each batch adds its own records at
     * /json/data.
     */
    private JsonWriter jsonWriter;

    /**
     * Column names whose cell values are hashed before upload when hashData is true.
     */
    private static final String[] hashedFieldNames = new String[] {
        "EMAIL", "PHONE", "GEN", "DOBY", "DOBM", "DOBD", "LN", "FN",
        "FI", "ST", "CT", "ZIP", "COUNTRY"
    };

    @Override
    public String configureSensitiveAttributes() {
        return "";
    }

    /**
     * Handles user data loading into the custom audience based on the specified schema.
     */
    @Override
    public void execute(RequestContext ctx) throws AdsConfigException {

        // Initialize fields and validate parameters.
        initialize(ctx);
        // Page authentication, when the connection settings ask for it, happens before any request
        // is built.
        if (PageAuthentication.isAuthenticateAsPage(connectionSettings)) {
            PageAuthentication.authenticatePage(connection, connectionSettings, apiContext);
        }
        String customAudienceId = ctx.getInput("CustomAudienceId");
        String schema = ctx.getInput("PayloadSchema");
        String payloadData = ctx.getInput("PayloadData");
        String appIds = ctx.getInput("PayloadAppIds");
        String pageIds = ctx.getInput("PayloadPageIds");
        String dataSourceType = ctx.getInput("PayloadDataSourceType");
        String dataSourceSubType = ctx.getInput("PayloadDataSourceSubType");
        // Falls back to 10000 when the input gives no value; values such as 0 or 20000 are
        // rejected just below.
        pageSize = StringUtils.parseInt(ctx.getInput("PageSize"), 10000);
        if (pageSize > 10000 || pageSize <= 0) {
            throw ExceptionFactory.create(new ErrorDetail(ErrorCategory.DATA_SOURCE,
                327683,
                "The PageSize parameter should be set to a positive integer with a max of 10000."));
        }
        // -1 means no session: no session parameter is sent, and needing more than one batch is
        // then an error.
        long sessionId = StringUtils.parseLong(ctx.getInput("SessionId"), -1L);
        hashData = StringUtils.parseBoolean(ctx.getInput("HashData"), false);

        // Set base query json attributes.
        jsonWriter = new JsonWriter();
        jsonWriter.setPrettyPrint(false);
        jsonWriter.setWrapRoot(true);
        if (!StringUtils.isNullOrEmpty(appIds)) {
            jsonWriter.put("/json/app_ids", appIds, JsonFieldType.RAW);
        }
        if (!StringUtils.isNullOrEmpty(pageIds)) {
            jsonWriter.put("/json/page_ids", pageIds, JsonFieldType.RAW);
        }
        if (!StringUtils.isNullOrEmpty(dataSourceType)) {
            jsonWriter.put("/json/data_source/type", dataSourceType, JsonFieldType.STRING);
        }
        if (!StringUtils.isNullOrEmpty(dataSourceSubType)) {
            jsonWriter.put("/json/data_source/sub_type", dataSourceSubType, JsonFieldType.STRING);
        }

        // Parse schema and data then create the json doc.
        JsonDocument doc = parseSchemaAndData(schema, payloadData);
        // For example, 25000 records with pageSize 10000 gives ceil(2.5) = 3 batches covering
        // indexes 0-9999, 10000-19999 and 20000-24999; zero records gives 0 batches, so no request
        // is sent.
        int batchNum = (int)NumberUtils.ceil((double)numRecords / pageSize);
        if (batchNum > 1 && sessionId < 0) {
            throw ExceptionFactory.create(new ErrorDetail.Builder()
                .category(ErrorCategory.DATA_SOURCE)
                .code(393218)
                .message("Multi-request session detected but 'SessionId' not set.")
                .build());
        }
        // A multi-column schema has already parsed as JSON and is embedded as-is; a single column
        // is sent as a JSON string.
        if (multiColumn) {
            jsonWriter.put("/json/schema", schema, JsonFieldType.RAW);
        } else {
            jsonWriter.put("/json/schema", schema, JsonFieldType.STRING);
        }

        // If payload is larger than the max supported size, process in multiple batches by paging.
        apiContext.setProperty("opname", "AddCustomAudienceUsers");
        // The request URL is the base URL followed by the audience ID and /users.
        String baseUrl = getBaseUrl(apiContext);
        String path = baseUrl + customAudienceId + "/users";
        String url = buildRequestUrl(apiContext, path);
        HttpRequest req = new HttpRequest(apiContext, ConfigReader.read(ctx));
        req.setUrl(url);
        // The body is form-encoded: payload= with the URL-encoded JSON and, when a session is in
        // use, &session= with the session JSON.
        req.setContentType("application/x-www-form-urlencoded");
        try {
            for (int i = 0; i < batchNum; i++) {
                String sessQuery = null;
                if (sessionId > -1) {
                    // batch_seq is 1-based, and only the final iteration sets last_batch_flag; a
                    // session is attached whenever sessionId is 0 or more, even for a single
                    // batch.
                    sessQuery = buildSessionPayload(sessionId, i + 1, i == batchNum - 1);
                }
                // The same writer keeps the base attributes; only the records for page i are put
                // here on each pass.
                jsonWriter.put("/json/data", buildBatchPayload(doc, i), JsonFieldType.RAW);
                StringBuilder sb = new StringBuilder();
                sb.append("payload=" + StringUtils.urlEncode(jsonWriter.toString()));
                if (sessQuery != null) {
                    sb.append("&session=" + StringUtils.urlEncode(sessQuery));
                }
                send(apiContext, req, sb.toString());
            }

        } catch (Exception e) {
            // A failure in any batch is reported with the session ID, and batches already sent
            // before it are not undone by this code.
            throw ExceptionFactory.wrapWithDetail(e, new ErrorDetail(ErrorCategory.DATA_SOURCE,
                StringUtils.format("Failed to upload user information: {0} Session ID: {1}.",
                new String[] { StringUtils.errorMessage(e), StringUtils.longToString(sessionId) })));
        }

        // JSON results returned from API call.
        JsonDocument resultDoc = newJsonQuery(this.responseBody);
        // The outputs come from whatever response body the field holds once the loop ends, not
        // from a total over all batches.
        resultDoc.parse();

        // Set output variables.
        ctx.setOutput("Result", "Success");
        resultDoc.select("/json/num_received");
        ctx.setOutput("NumReceived", resultDoc.getValue());
        resultDoc.select("/json/num_invalid_entries");
        ctx.setOutput("NumInvalidEntries", resultDoc.getValue());
        resultDoc.select("/json/invalid_entry_samples");
        // Uses the second piece of the node text when it is split on colons.
        ctx.setOutput("InvalidEntrySamples", StringUtils.split(resultDoc.getNodeText(), ":")[1]);
        ctx.commit();
    }

    /**
     * Creates JSON session params for multirequest.
     *
     * @param session the session ID
     * @param batchNum current batch number in current multi-request session
     * @param isLastBatch indicator if current request is the last one in the session
     */
    private String buildSessionPayload(long session, int batchNum, boolean isLastBatch)
        throws AdsConfigException {
        // estimated_num_total is the full record count from parseSchemaAndData, so it is the same
        // in every batch of a session.
        JsonWriter writer = new JsonWriter();
        writer.put("/json/session_id", StringUtils.longToString(session), JsonFieldType.INTEGER);
        writer.put("/json/batch_seq", StringUtils.intToString(batchNum), JsonFieldType.INTEGER);
        writer.put("/json/last_batch_flag", StringUtils.boolToString(isLastBatch), JsonFieldType.BOOLEAN);
        writer.put("/json/estimated_num_total", StringUtils.intToString(numRecords), JsonFieldType.INTEGER);
        return writer.toString();
    }

    /**
     * Shared setup for both schema and data parsing, building a tree so child counts and values
     * can be read after select.
     */
    private static JsonDocument newJsonQuery(String json) {
        JsonDocument doc = new JsonDocument();
        doc.setInput(json);
        doc.setConfig("StringProcessingOptions=1");
        doc.setBuildTree(true);
        return doc;
    }

    /**
     * Parses the schema into columnNames, then parses the data into the same document object and
     * returns it; on the way it sets multiColumn, dataProcessingOptionsIndex and numRecords, which
     * the batch count and buildBatchPayload rely on.
     */
    private JsonDocument parseSchemaAndData(String schema, String data) throws AdsConfigException {

        // Read JSON schema and validate.
        JsonDocument doc = newJsonQuery(schema);
        String schemaCopy = null;
        HashMap<Integer, String> colNames = new HashMap<>();
        try {
            doc.parse();
        } catch (Exception e) {
            // A schema that looks like a JSON array must parse; anything else is a single column name.
            if (StringUtils.startsWith(StringUtils.trim(schema, " "), "[", true)) {
                throw ExceptionFactory.wrap(e, ErrorCategory.DATA_SOURCE);
            }
            // A schema that is not JSON, such as EMAIL, becomes the single column 0, and setting
            // schemaCopy skips the column lookup below.
            colNames.put(0, schema);
            schemaCopy = schema;
        }

        // If schema has column names, create a column name lookup for efficiency.
        if (StringUtils.isNullOrEmpty(schemaCopy)) {
            doc.select("/json");
            int numCols = doc.getChildCount();
            // One child or none keeps single-column mode.
            multiColumn = numCols > 1 ? true : false;
            if (multiColumn) {
                for (int i = 0; i < numCols; i++) {
                    String colName = doc.getChildValue(i);
                    if (StringUtils.equalsIgnoreCase(colName, "DATA_PROCESSING_OPTIONS")) {
                        dataProcessingOptionsIndex = i;
                    }
                    colNames.put(i, colName);
                }

            } else {
                // Column 0 takes the whole schema text as its name.
                colNames.put(0, schema);
            }
        }

        // Read JSON data and validate.
        columnNames = colNames;
        // Clears the schema state before the same document object reads the data input.
        doc.reset();
        doc.setInput(data);
        try {
            doc.parse();
        } catch (Exception e) {
            throw ExceptionFactory.wrap(e, ErrorCategory.DATA_SOURCE);
        }

        // Cache record count for efficiency.
        doc.select("/json");
        // Each top-level element of the data counts as one record.
        numRecords = doc.getChildCount();
        return doc;
    }

    /**
     * Serializes the current page of data into a JSON document.
     *
     * @param pageNum for multi-page builds, specifies the current page to be serialized
     */
    private String buildBatchPayload (JsonDocument doc, int pageNum) throws AdsConfigException {
        // With fewer records than one page and no hashing, the whole parsed data is returned
        // unchanged and no cell is rebuilt; pageNum is then always 0.
        if (numRecords < pageSize && !this.hashData) {
            return doc.toJson();
        }
        JsonWriter writer = new JsonWriter();
        writer.setPrettyPrint(false);
        int numRecordsThisPage = 0;
        int i, j, k;
        // Record i is read from the full data but written at numRecordsThisPage, so each page
        // restarts at index 0; for pageNum 2 and pageSize 10000, record 20000 becomes /json[0].
        for (i = pageNum * pageSize, numRecordsThisPage = 0;
             numRecordsThisPage < pageSize && i < numRecords;
             i++, numRecordsThisPage++) {
            for (j = 0; j < this.columnNames.size(); j++) {
                // Reselected for every column because the processing-options branch moves the
                // selection into a single cell.
                doc.select("$.[" + i + "]");

                // If column contains data processing options, create the proper array data type.
                if (j == dataProcessingOptionsIndex) {
                    doc.select("$.[" + i + "][" + j + "]");
                    // k is the number of options in this record's processing-options cell.
                    k = doc.getChildCount();

                    // Write data processing options array.
                    if (k > 0) {
                        for (int x = 0; x < k; x++) {
                            String option = doc.getChildValue(x);
                            writer.put("/json[" + numRecordsThisPage + "][" + j + "][" + x + "]",
                                     option, JsonFieldType.STRING);
                        }

                    // Write empty array (indicates "no processing options").
                    } else {
                        // An empty cell is written as a raw empty array rather than left out,
                        // which keeps the column position.
                        writer.put("/json[" + numRecordsThisPage + "][" + j + "]", "[]", JsonFieldType.RAW);
                    }

                // Otherwise check if current column data should be hashed.
                } else {
                    String data;
                    int dataType;
                    if (multiColumn) {
                        // Multi-column records are arrays, so column j is child j; single-column
                        // records are plain values.
                        data = doc.getChildValue(j);
                        dataType = doc.getChildType(j);

                    } else {
                        data = doc.getValue();
                        dataType = doc.getValueType();
                    }
                    if (hashData && isHashedField(columnNames.get(j))) {
                        try {
                            data = StringUtils.hashValue(data);
                            // A hashed value is always written as a string, whatever its original
                            // type.
                            dataType = JsonReader.STRING;
                        } catch (Exception e) {
                            throw ExceptionFactory.wrap(e, ErrorCategory.DATA_SOURCE);
                        }
                    }

                    // Write multi-column data value.
                    if (multiColumn) {
                        writer.put("/json[" + numRecordsThisPage + "][" + j + "]", data, toFieldType(dataType));

                    // Write single-column data value.
                    } else {
                        // With one column, j is only 0, so each record becomes one value rather
                        // than a one-cell array.
                        writer.put("/json[" + numRecordsThisPage + "]", data, toFieldType(dataType));
                    }
                }
            }
        }
        return writer.toString();
    }

    /**
     * Maps a parsed value type to a writer type; numbers become FLOAT, and any type not listed
     * here is written raw.
     */
    private int toFieldType(int dataType) {
        if (dataType == JsonReader.STRING) {
            return JsonFieldType.STRING;
        } else if (dataType == JsonReader.NUMBER) {
            return JsonFieldType.FLOAT;
        } else if (dataType == JsonReader.BOOLEAN) {
            return JsonFieldType.BOOLEAN;
        } else if (dataType == JsonReader.NULL) {
            return JsonFieldType.NULL;
        } else {
            return JsonFieldType.RAW;
        }
    }

    private boolean isHashedField(String colName) {
        return StringUtils.arrayContains(CustomAudienceUserUploader.hashedFieldNames, colName, true);
    }
}
