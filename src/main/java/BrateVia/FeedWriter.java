/*
 * Writes query results as OData Atom XML into the inherited output buffer: either a feed with one
 * entry per row, or a single standalone entry when the FormatAsEntry option is set or after an
 * error. initialize must run first. It reads the input item for the title, base URL, select and
 * expand lists, key names and top limit, and builds the lower-cased column mapping table that
 * later lookups depend on. processRow then writes the feed header once and appends each row
 * through writeEntry, which builds the row's XML in a shared buffer via appendKeyPredicate,
 * buildEntryXml and writeProperty. Types map to Edm names by the inherited version, and response
 * status codes are set once, before the first start write or on error.
 */
package BrateVia;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class FeedWriter extends ODataWriter {

    /**
     * Set after the first standalone entry is written; a second row in entry mode then fails
     * instead of producing two documents.
     */
    private boolean entryWritten = false;

    /**
     * Input item that holds the odata:* and atom:* settings; initialize fills it from
     * state.getInput() only when it is still null.
     */
    protected DataItem dataRecord = null;
    private String xmlPayload = "";
    protected String baseUrl = "";
    protected String feedTitle = "";
    protected boolean formatAsEntry = false;
    private String httpMethod = null;
    protected Hashtable selectColumns = new Hashtable();
    protected Hashtable expandColumns = new Hashtable();
    /**
     * Reused for every row and cleared at the start of buildEntryXml, so its text is valid only
     * until the next row is built.
     */
    private StringBuffer entryBuffer = new StringBuffer();
    /**
     * Namespace and xml:base attributes for the standalone entry element, appended once in
     * initialize and copied into each entry built in entry mode.
     */
    private StringBuffer entryNamespaces = new StringBuffer();
    /**
     * Parenthesized key of the current row, such as ('x') or (Id=5,Name='x'), rebuilt per row and
     * reused in the entry id, edit link and relationship links.
     */
    protected StringBuffer keyPredicate = new StringBuffer();
    /**
     * Comma-joined raw key values of the current row, used as the entry title.
     */
    String keyValues = "";
    /**
     * Maps property name (key) to ColumnMapping object
     */
    protected Hashtable columnMappings = new Hashtable();
    /**
     * Key column names with any prefix up to the first colon removed, so they can be read directly
     * from row records.
     */
    private Vector<String> keyNames = new Vector<String>();
    /**
     * Entries appended since the last writeStart; reset once it passes 150.
     */
    protected int entriesInChunk = 0;
    /**
     * Number of rows handled so far, incremented before each entry is built; it stands in for a
     * key value that a row lacks.
     */
    protected int rowCount = 0;
    /**
     * Value of odata:top, or -1 when absent or not a number; only 0 changes behavior, by
     * suppressing entries.
     */
    protected int topLimit = -1;
    protected boolean headersWritten = false;
    protected boolean selectAllColumns = false;

    @Override
    public void initialize(ScriptState state) throws ServiceException {
	super.initialize(state);

	// Entry mode writes one standalone entry with its own namespaces and no surrounding feed.
	if (TextUtil.hasOption("FormatAsEntry", state.runtime)) {
	    formatAsEntry = true;
	}

	if (dataRecord == null) {
	    dataRecord = state.getInput();
	}

	httpMethod = dataRecord.getValue("data:httpmethod");

	// The operation comes from the top of the operation stack when one is running; otherwise it is
	// looked up by the record's _opname attribute, and it stays unset if neither is available.
	if (state.runtime.operationStack.size() > 0) {
	    OperationFrame aop = state.runtime.operationStack.peek();
	    if (aop != null) {
		operation = aop.getOperation();
	    }
	} else {
	    String opName = dataRecord.getAttribute("_opname", false);
	    if (opName != null) {
		operation = state.runtime.operations.get(opName);
	    }
	}

	// The base URL is computed only when a title is supplied; otherwise baseUrl and feedTitle stay
	// empty.
	if (dataRecord != null && dataRecord.getValue("odata:title") != null) {
	    feedTitle = dataRecord.getValue("odata:title");

	    baseUrl = dataRecord.getValue("odata:link");
	    if (baseUrl == null) {
		baseUrl = "";
	    }

	    // Cuts the link just after ".rsc" and adds a slash, e.g. "/svc/api.rsc/Orders" becomes
	    // "/svc/api.rsc/"; an account name is then appended as "@name/".
	    int index = baseUrl.indexOf(".rsc");
	    if (index > -1) {
		baseUrl = baseUrl.substring(0, index + 4) + "/";
	    }

	    String account = AccountUtil.getAccountName(RequestContext.current());
	    if (!StringUtil.isNullOrEmpty(account)) {
		baseUrl = baseUrl + "@" + account + "/";
	    }
	}

	// Built after the base URL is final because xml:base copies its current value.
	if (formatAsEntry && entryNamespaces != null) {
	    entryNamespaces.append(" xmlns:d=\"").append(getDataNamespace()).append("\"");
	    entryNamespaces.append(" xmlns=\"").append("http://www.w3.org/2005/Atom").append("\"");
	    entryNamespaces.append(" xmlns:m=\"").append(getMetadataNamespace()).append("\"");
	    entryNamespaces.append(" xmlns:info=\"").append("http://www.rssbus.com/ns?RsbOps/v2/").append("\"");
	    entryNamespaces.append(" xml:base=\"").append(baseUrl).append("\"");
	}

	// Keys are lower-cased names and values the text as requested; a name with no mapping falls
	// back to itself before lower-casing.
	String select = dataRecord.getAttribute("odata:select", true);
	if (!TextUtil.isEmpty(select)) {
	    String[] selectColumnsArray = StringUtil.split(select, true);
	    for (int i = 0; i < selectColumnsArray.length; i++) {
		// capitalized properties could be a problem, so try finding it
		String key = getColumnName(selectColumnsArray[i].toLowerCase());
		if (TextUtil.isEmpty(key)) {
		    key = selectColumnsArray[i];
		}
		selectColumns.put(key.toLowerCase(), selectColumnsArray[i]);
	    }
	}
	String expand = dataRecord.getAttribute("odata:expand_select", true);
	if (!TextUtil.isEmpty(expand)) {
	    String[] expandSelectArray = StringUtil.split(expand, true);
	    for (int i = 0; i < expandSelectArray.length; i++) {
		// Each expand item must contain a colon; the part before the first colon names the
		// relationship, and the whole "rel:column" string is stored so it can be matched against
		// metadata names later.
		String relationshipName = expandSelectArray[i].substring(0, expandSelectArray[i].indexOf(':'));
		if (!expandColumns.containsKey(relationshipName)) {
		    expandColumns.put(relationshipName, new Vector());
		}
		((Vector) expandColumns.get(relationshipName)).add(expandSelectArray[i]);
	    }
	}
	// Determine if we're selecting all columns
	selectAllColumns = (selectColumns.size() <= 0 && usesDynamicColumns(operation));

	// With known columns, each mapping is keyed by the lower-cased column name and holds the
	// display name (or the name when none is set) and type; key columns are collected at the same
	// time.
	if (operation != null && !selectAllColumns) {
	    for (int i = 0; i < operation.columns.size(); i++) {
		ColumnInfo column = operation.columns.get(i);
		String columnName = column.name;
		String displayName = column.displayName;
		if (StringUtil.isNullOrEmpty(displayName)) {
		    displayName = columnName;
		}
		String type = column.type;
		columnMappings.put(columnName.toLowerCase(), new ColumnMapping(displayName, type));

		// record the key names
		if (column.isKey) {
		    keyNames.add(columnName);
		}
	    }
	} else {
	    // Without column metadata, key names come from the odata:key values, which are read by
	    // one-based index.
	    if (dataRecord.getCount("odata:key") > 0) {
		int numKeys = dataRecord.getCount("odata:key");
		for (int i = 1; i <= numKeys; i++) {
		    keyNames.add(dataRecord.getValueAt("odata:key", i));
		}
	    }
	}

	// Strips any prefix, e.g. "t:Id" becomes "Id", so record lookups and predicates use the bare
	// name.
	for (int i = 0; i < keyNames.size(); i++) {
	    String keyName = keyNames.get(i);

	    if (keyName != null && keyName.indexOf(':') > -1) {
		keyNames.setElementAt(keyName.substring(keyName.indexOf(':') + 1), i);
	    }
	}
	// Unparseable or missing top values become -1.
	topLimit = StringUtil.toInt(dataRecord.getValue("odata:top"), -1);
    }

    @Override
    public void processRow(ScriptState state, DataItem record) throws ServiceException {
	// The feed header is written once, before the first entry, and never in entry mode.
	if (!feedStarted && !formatAsEntry) {
	    writeFeedSafely(state, record);
	}

	boolean writeEntry = true;
	// A top of 0 still produces the feed header but no entries; positive limits are not applied
	// here.
	if (topLimit == 0) {
	    writeEntry = false;

	}

	if (writeEntry) {
	    writeEntry(state, record);
	}
    }

    /**
     * Generates the key predicate for this row
     * 
     */
    protected void appendKeyPredicate(DataItem record) throws ServiceException {
	// Example: keys Id (int) = 5 and Name (string) = x give "(Id=5,Name='x')" and keyValues "5,x";
	// a single string key gives "('x')" with no name; with no key names, the third row gives
	// "(3)".
	keyPredicate.setLength(0);
	keyPredicate.append("(");
	keyValues = "";
	int numKeysFound = 0;
	for (int i = 0; i < keyNames.size(); i++) {
	    if (keyNames.get(i) != null) {
		numKeysFound++;
	    }
	}
	if (numKeysFound > 0) {
	    for (int i = 0; i < keyNames.size(); i++) {
		String keyName = keyNames.get(i);
		if (keyName != null) {
		    String keyValue = record.getValue(keyName);
		    // A missing key value is replaced by the row counter so the predicate is never empty.
		    if (keyValue == null) {
			keyValue = "" + rowCount;
		    }
		    if (!TextUtil.isEmpty(keyValues)) {
			keyValues = keyValues + ",";
			keyPredicate.append(",");
		    }
		    keyValues = keyValues + keyValue;
		    // Types are looked up by lower-cased name; an unmapped key has an empty type and is
		    // therefore quoted like a string.
		    String type = getColumnType(keyName.toLowerCase());
		    // Key names are written only for composite keys, matching the single-key form
		    // "(value)".
		    if (numKeysFound > 1) {
			keyPredicate.append(keyName).append("=");
		    }
		    if (TextUtil.isEmpty(type) || type.toLowerCase().equals("string")) {
			keyPredicate.append("'" + TextUtil.escapeXml(keyValue) + "'");
		    } else {
			keyPredicate.append(keyValue);
		    }
		}
	    }
	} else {
	    keyValues = "" + rowCount;
	    keyPredicate.append(keyValues);
	}
	keyPredicate.append(")");
    }

    protected String odataTypeOf(String columnName) {
	return resolveEdmType(columnName, null);
    }

    /**
     * An explicit type wins; otherwise it comes from the column mapping, where an unmapped column
     * yields "" and falls through to the string default at the end.
     */
    protected String resolveEdmType(String columnName, String type) {
	if (type == null) {
	    type = getColumnType(columnName);
	}
	if (type == null || type.toLowerCase().equals("string")) {
	    return version < 4.0 ? EDM_STRING : EDM_STRING_V4;
	}
	String typeLower = type.toLowerCase();
	// Version 4.0 and later have a separate date type; earlier versions map "date" to the datetime
	// type.
	if (version >= 4.0 && typeLower.equals("date")) {
	    return EDM_DATE_V4;
	} else {
	    if (typeLower.equals("datetime") || typeLower.equals("date")) {
		return version < 4.0 ? FeedWriter.EDM_DATETIME : EDM_DATETIME_V4;
	    }
	    if (typeLower.equals("int") || typeLower.equals("integer")) {
		return version < 4.0 ? EDM_INT : EDM_INT_V4;
	    }
	    if (typeLower.equals("bool") || typeLower.equals("boolean")) {
		return version < 4.0 ? EDM_BOOLEAN : EDM_BOOLEAN_V4;
	    }
	    if (typeLower.equals("double")) {
		return version < 4.0 ? EDM_DOUBLE : EDM_DOUBLE_V4;
	    }
	    if (typeLower.equals("decimal")) {
		return version < 4.0 ? EDM_DECIMAL : EDM_DECIMAL_V4;
	    }
	    if (typeLower.equals("binary") || typeLower.equals("base64binary") || typeLower.equals("hexbinary")) {
		return version < 4.0 ? EDM_BINARY : EDM_BINARY_V4;
	    }
	    if (typeLower.equals("guid")) {
		return version < 4.0 ? EDM_GUID : EDM_GUID_V4;
	    }
	    // Any unrecognized type name is treated as a string.
	    return version < 4.0 ? EDM_STRING : EDM_STRING_V4;
	}
    }

    @Override
    protected void writeStart(ScriptState state) throws ServiceException {
	// The status is applied before the first start output only; later calls from chunked writing
	// skip it.
	if (!headersWritten) {
	    applyResponseStatus(state);
	    headersWritten = true;
	}
	super.writeStart(state);
    }

    protected void applyResponseStatus(ScriptState state) throws ServiceException {
	applyStatus(state, false);
    }

    protected void applyStatus(ScriptState state, boolean error) throws ServiceException {
	// When this flag is enabled, no status codes are changed.
	if (FeatureFlags.isEnabled(0)) {
	    return;
	}
	if (error) {
	    ServiceRequest response = RequestContext.current();
	    // Sets 400 only when there is no current request or its status is below 400, so an
	    // existing error status is kept.
	    if (response == null || response.getResponse().getStatusCode() < 400) {
		state.getItem("_response").set("statuscode", "400");
	    }
	} else if (StringUtil.equalsIgnoreCase(httpMethod, "put") || StringUtil.equalsIgnoreCase(httpMethod, "patch") || StringUtil.equalsIgnoreCase(httpMethod, "merge")) {
	    // on OData 4.0 with "_httpheaders" the status becomes 200 or 204
	    if (state.getItem("_httpheaders") != null && version == 4.0) {
		// The choice uses whatever output exists at the first start write: some text gives 200,
		// none gives 204.
		if (output != null && output.length() > 0) {
		    // a body was written, so send a 200
		    state.getItem("_response").set("statuscode", "200");
		} else {
		    state.getItem("_response").set("statuscode", "204");
		}
	    }
	} else if (StringUtil.equalsIgnoreCase(httpMethod, "delete")) {
	    //change the status code to 204 if request has "_httpheaders"
	    if (state.getItem("_httpheaders") != null) {
		state.getItem("_response").set("statuscode", "204");
	    }
	}
    }

    @Override
    protected void onError(ScriptState state, ServiceException error) throws ServiceException {
	// Failures while setting the error status are ignored so that base error handling always runs.
	try {
	    if (!headersWritten) {
		applyStatus(state, true);
		headersWritten = true;
	    }
	} catch (Exception e) {
	}
	super.onError(state, error);
	// Switched after the error is handled, so later rows take the single-entry path and no feed
	// header is started.
	formatAsEntry = true;
    }

    protected void writeFeedHeader(ScriptState state, DataItem lastRecord) throws ServiceException {

	// Opens the feed element and writes its header children; entries are appended after it.
	output.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");

	String xmlBase = "xml:base=\"" + baseUrl + "\" ";
	output.append("<feed xmlns=\"http://www.w3.org/2005/Atom\" ").append(xmlBase);
	output.append("xmlns:m=\"").append(getMetadataNamespace()).append("\" ");
	output.append("xmlns:info=\"http://www.rssbus.com/ns?RsbOps/v2/\" ");
	output.append("xmlns:d=\"").append(getDataNamespace()).append("\"");
	output.append(">\n");

	output.append(indent1 + "<title type=\"text\">");

	output.append(feedTitle);
	output.append("</title>\n");

	// The feed id is the base URL followed by the title and a slash.
	output.append(indent1 + "<id>" + baseUrl + feedTitle + "/</id>\n");

	output.append(indent1 + "<updated>");
	// An atom:updated attribute overrides the current time; the same rule is used for the inline
	// feeds and entries.
	if (dataRecord.getAttribute("atom:updated", true) == null) {
	    output.append(TextUtil.now());
	} else {
	    output.append(dataRecord.getAttribute("atom:updated", true));
	}
	output.append("</updated>\n");

	// The operation info block is written unless odata:atomdisablersbinfo is true, and only when
	// an operation is known.
	if (!StringUtil.toBoolean(dataRecord.getAttribute("odata:atomdisablersbinfo", true), false) && operation != null) {
	    output.append(indent1).append(operation.getInfoXml()).append("\n");
	}

	output.append(indent1 + "<link rel=\"self\" title=\"" + feedTitle + "\" href=\"" + feedTitle + "\" />\n");

	String countElement = "";
	String totalCount = dataRecord.getAttribute("odata:return_count", true);
	// Before 4.0 the count needs inlinecount=allpages; from 4.0 it appears when odata:count is
	// true or a return count is present. A missing total is written as 0.
	if (version < 4.0) {
	    if (StringUtil.equalsIgnoreCase(dataRecord.getAttribute("odata:inlinecount", true), "allpages")) {
		countElement = "<m:count>" + (totalCount == null ? "0" : totalCount) + "</m:count>";
	    }
	} else {
	    if (StringUtil.isTrue(dataRecord.getAttribute("odata:count", true), false) ||
		    !StringUtil.isNullOrEmpty(dataRecord.getAttribute("odata:return_count", false))) {
		countElement = "<m:count>" + (totalCount == null ? "0" : totalCount) + "</m:count>";
	    }
	}
	if (!StringUtil.isNullOrEmpty(countElement)) {
	    output.append(indent1 + countElement);
	}
    }

    /**
     * Writes the current row as an entry element
     * 
     */
    protected void writeEntry(ScriptState state, DataItem record) throws ServiceException {
	// Incremented before the entry is built, so the first row's fallback key is 1.
	rowCount++;
	if (formatAsEntry) {
	    // A key-based query must yield one row; the second one sets the error flag and throws.
	    if (entryWritten) {
		errorOccurred = true;
		throw new ServiceException("rsb:dataservices", "Multiple entries found for key-based query.");
	    }
	    xmlPayload = "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>";
	    xmlPayload = xmlPayload + buildEntryXml(state, record);
	    output.append(xmlPayload);
	    entryWritten = true;
	} else {
	    output.append(buildEntryXml(state, record));
	    entriesInChunk++;
	    // Calls writeStart on the 151st entry since the last reset and then every 151 entries
	    // after that.
	    if (entriesInChunk > 150) {
		writeStart(state);
		entriesInChunk = 0;
	    }
	}
    }

    protected ColumnMapping getColumnMapping(String caseInsensitiveKey) {
	// Keys must already be lower-cased; a missing key gives an empty mapping rather than null.
	if (TextUtil.isEmpty(caseInsensitiveKey) || !columnMappings.containsKey(caseInsensitiveKey)) {
	    return new ColumnMapping("", "");
	}
	return ((ColumnMapping) columnMappings.get(caseInsensitiveKey));
    }

    /**
     * Returns the display name for a lower-cased key, or "" when the key is unknown.
     */
    protected String getColumnName(String caseInsensitiveKey) {
	if (TextUtil.isEmpty(caseInsensitiveKey) || !columnMappings.containsKey(caseInsensitiveKey)) {
	    return "";
	}
	return ((ColumnMapping) columnMappings.get(caseInsensitiveKey)).name;
    }

    /**
     * Returns the raw type text for a lower-cased key, or "" when the key is unknown.
     */
    protected String getColumnType(String caseInsensitiveKey) {
	if (TextUtil.isEmpty(caseInsensitiveKey) || !columnMappings.containsKey(caseInsensitiveKey)) {
	    return "";
	}
	return ((ColumnMapping) columnMappings.get(caseInsensitiveKey)).type;
    }

    /*****************
     * 
     * Helper Objects
     * 
     ****************/

    /**
     * Wrapper class for the column mappings
     * 
     */
    public class ColumnMapping {
	/**
	 * Name written as the property element; it holds the display name when one was set.
	 */
	public String name;
	public String type;
	public ColumnMapping(String name, String type) {
	    this.name = name;
	    this.type = type;
	}
    }

    /*****************
     * 
     * Private Helpers Methods
     * 
     ****************/

    private void writeFeedSafely(ScriptState state, DataItem lastRecord) throws ServiceException {
	// Marked started before writing, so a header that fails is not attempted again; the failure
	// goes to handleError instead of propagating.
	feedStarted = true;

	try {
	    writeFeedHeader(state, lastRecord);
	} catch (ServiceException exc) {
	    handleError(state, exc);
	}
    }

    private String buildEntryXml(ScriptState state, DataItem record) throws ServiceException {
	entryBuffer.setLength(0);
	// The predicate is built first because the title, id, edit link and relationship links all
	// reuse it.
	appendKeyPredicate(record);
	if (formatAsEntry) {
	    entryBuffer.append(indent1 + "<entry");
	    entryBuffer.append(entryNamespaces.toString());
	    entryBuffer.append(">\n");
	} else {
	    entryBuffer.append(indent1 + "<entry>\n");
	}

	entryBuffer.append(indent2 + "<title>").append(StringUtil.encodeTitle(keyValues)).append("</title>\n");
	entryBuffer.append(indent2 + "<id>").append(TextUtil.escapeXml(baseUrl) + TextUtil.escapeXml(feedTitle) + keyPredicate.toString()).append("</id>\n");
	if (entityNamespace != null && entityNamespace.length() > 0) {
	    entryBuffer.append(indent2 + "<category term=\"" + entityNamespace + "." + feedTitle + "\" scheme=\"").append(getSchemeUrl()).append("\"/>\n");
	}

	// Add the link to the keyed entry, iff there's a non-null key field
	boolean nonNullKey = false;
	// The edit link is added only when at least one key column has a non-empty value in this row;
	// the loop stops at the first one found.
	for (int i = 0; i < keyNames.size() && !nonNullKey; i++) {
	    nonNullKey = !TextUtil.isEmpty(keyNames.get(i)) && !TextUtil.isEmpty(record.getValue(keyNames.get(i)));
	}
	if (nonNullKey) {
	    entryBuffer.append(indent2 + "<link rel=\"edit\" title=\"").append(feedTitle);
	    entryBuffer.append("\" href=\"").append(feedTitle).append(keyPredicate.toString()).append("\"/>\n");
	}

	// process the relationships	    
	DataItem meta = state.getInput();
	// Each relationship gives a link element wrapping an inline feed of related entries;
	// relationship fields are read by one-based index.
	for (int relationshipIndex = 1; relationshipIndex <= record.getCount("relationship:name"); relationshipIndex++) {
	    String relationshipName = record.getValueAt("relationship:name", relationshipIndex);
	    String cleanRelationshipName = StringUtil.toIdentifier(relationshipName);
	    String relationshipTable = record.getValueAt("relationship:table", relationshipIndex);
	    String manifestRelationshipType = record.getValueAt("relationship:type", relationshipIndex);

	    entryBuffer.append(indent2 + "<link rel=\"http://schemas.microsoft.com/ado/2007/08/dataservices/related/").append(relationshipName).append("\" type=\"application/atom+xml;type=feed\" ");
	    entryBuffer.append("title=\"").append(relationshipName).append("\" href=\"").append(feedTitle).append(keyPredicate.toString()).append("/").append(relationshipName).append("\">\n");
	    Vector expandSelectColumns = (Vector) expandColumns.get(cleanRelationshipName);
	    StringBuffer inline = new StringBuffer();
	    StringBuffer entry = new StringBuffer();
	    // Becomes false once any related property has a non-null value; it decides whether the
	    // related entries are written at all.
	    Boolean isEmpty = true;
	    inline.append(indent3).append("<inline>\n");
	    inline.append(indent4).append("<feed>\n");
	    inline.append(indent5).append("<id>").append(TextUtil.escapeXml(baseUrl) + TextUtil.escapeXml(feedTitle) + keyPredicate.toString()).append("/" + relationshipName).append("</id>\n");
	    inline.append(indent5).append("<title>").append(relationshipName).append("</title>\n");
	    inline.append(indent5).append("<updated>");
	    if (dataRecord.getAttribute("atom:updated", true) == null) {
		inline.append(TextUtil.now());
	    } else {
		inline.append(dataRecord.getAttribute("atom:updated", true));
	    }
	    inline.append("</updated>\n");

	    inline.append(indent5).append("<link rel=\"self\" ");
	    inline.append("title=\"").append(relationshipName).append("\" href=\"").append(feedTitle).append(keyPredicate.toString()).append("/").append(relationshipTable).append("\"/>\n");

	    // Metadata names of the form "rel:column" list the columns shown for this relationship.
	    Vector relationshipColumnList = meta.getNames(cleanRelationshipName + ":*");
	    // write the relationship columns (nulls written here)
	    if (relationshipColumnList.size() > 0) {
		//Get Key count
		int relationshipCount = StringUtil.toInt(record.getValue(cleanRelationshipName + "_count"), 0);
		// When parseRelationType returns 1, exactly one related record is written regardless of
		// the stored count.
		if (StringUtil.parseRelationType(manifestRelationshipType) == 1) {
		    relationshipCount = 1;
		}

		for (int recordIndex = 0; recordIndex < relationshipCount; recordIndex++) {
		    // Related keys are read by one-based index, while values use zero-based suffixes: for
		    // relationship Orders, column Orders:Total of the first record is read as
		    // "Orders:Total_0".
		    String keyValue = record.getValueAt(cleanRelationshipName + "_key", recordIndex + 1);

		    String entryKeyPredicate = "";

		    if (!StringUtil.isNullOrEmpty(keyValue)) {
			String key = TextUtil.escapeXml(keyValue);
			String keyType = record.getValueAt(cleanRelationshipName + "_key_type", recordIndex + 1);
			// Only a key whose type is "string" is quoted; other key types are written bare.
			if (StringUtil.textEquals(keyType, "string")) {
			    key = "'" + key + "'";
			}
			entryKeyPredicate = "(" + key + ")";
		    }
		    entry.append(indent5).append("<entry>\n");

		    entry.append(indent5 + indent1).append("<id>").append(TextUtil.escapeXml(baseUrl) + TextUtil.escapeXml(relationshipName) + entryKeyPredicate).append("</id>\n");
		    entry.append(indent5 + indent1).append("<title type=\"text\">").append(keyValue == null ? keyValue : TextUtil.escapeXml(keyValue)).append("</title>\n");
		    entry.append(indent5 + indent1).append("<updated>");
		    if (dataRecord.getAttribute("atom:updated", true) == null) {
			entry.append(TextUtil.now());
		    } else {
			entry.append(dataRecord.getAttribute("atom:updated", true));
		    }
		    entry.append("</updated>\n");
		    entry.append(indent5 + indent1).append("<link rel=\"edit\" title=\"").append(relationshipName).append("\" href=\"").append(relationshipTable + entryKeyPredicate).append("\"/>\n");

		    //write the links for the tables for entries.
		    String tableLink = feedTitle;
		    entry.append(indent5 + indent1 + "<link rel=\"http://schemas.microsoft.com/ado/2007/08/dataservices/related/").
			    append(tableLink).append("\" type=\"application/atom+xml;type=entry\" ");
		    entry.append("title=\"").append(feedTitle).append("\" href=\"").append(relationshipTable + entryKeyPredicate).append("/").append(tableLink).append("\"/>\n");

		    // Adds links to the other relationships of the row, skipping the one currently being
		    // written.
		    for (int r = 1; r <= record.getCount("relationship:name"); r++) {
			String reName = record.getValueAt("relationship:name", r);
			String reTableName = record.getValueAt("relationship:table", r);
			if (!StringUtil.textEquals(reName, cleanRelationshipName)) {
			    entry.append(indent5 + indent1 + "<link rel=\"http://schemas.microsoft.com/ado/2007/08/dataservices/related/").
				    append(reTableName).append("\" type=\"application/atom+xml;type=entry\" ");
			    entry.append("title=\"").append(feedTitle).append("\" href=\"").append(relationshipTable + entryKeyPredicate).append("/").append(reTableName).append("\"/>\n");
			}
		    }

		    if (entityNamespace != null && entityNamespace.length() > 0) {
			entry.append(indent5 + indent1).append("<category term=\"" + entityNamespace + "." + relationshipName + "\" scheme=\"").append(getSchemeUrl()).append("\"/>\n");
		    }
		    entry.append(indent5 + indent1).append("<content type=\"application/xml\">\n");
		    entry.append(indent5 + indent2).append("<m:properties>\n");
		    for (int i = 0; i < relationshipColumnList.size(); i++) {
			String cName = relationshipColumnList.get(i).toString();
			// With no expand list for this relationship every column is written; otherwise only
			// the listed full "rel:column" names are written.
			if ((null == expandSelectColumns || expandSelectColumns.contains(cName)) && cName.startsWith(cleanRelationshipName + ":")) {
			    String cfName = meta.getValue(cName);
			    String value = record.getValue(cName + "_" + recordIndex);
			    String cShortName = cName.substring(cleanRelationshipName.length() + 1);
			    // The column type comes from the metadata value "rel_column_type"; a missing value
			    // falls back to the mapping lookup in resolveEdmType.
			    String type = resolveEdmType(cShortName, meta.getValue(cleanRelationshipName + "_" + cShortName + "_type"));
			    entry.append(indent5 + indent3).append("<d:").append(cfName);
			    if (!TextUtil.isEmpty(type)) {
				// An empty value of a non-string type is written as null rather than as invalid
				// typed text.
				if ("".equals(value) && !type.equals(version < 4.0 ? EDM_STRING : EDM_STRING_V4)) {
				    value = null;
				}
				entry.append(" m:type=\"").append(type).append("\"");
				if (value == null) {
				    entry.append(" m:null=\"true\"");
				} else {
				    value = formatValue(value, type, version, getDateTimeFormat());
				}
			    }
			    if (value == null) {
				entry.append("/>\n");
			    } else {
				if (isEmpty) {
				    isEmpty = false;
				}
				entry.append(">").append(TextUtil.escapeXml(value)).append("</d:").append(cfName).append(">\n");
			    }
			}
		    }
		    entry.append(indent5 + indent2).append("</m:properties>\n");
		    entry.append(indent5 + indent1).append("</content>\n");

		    entry.append(indent5).append("</entry>\n");

		}
	    }
	    entry.append(indent4).append("</feed>\n");
	    entry.append(indent3).append("</inline>\n");

	    // if entry is empty, write empty element
	    if (isEmpty) {
		if (StringUtil.parseRelationType(manifestRelationshipType) == 1) {
		    entryBuffer.append(indent3).append("<inline/>\n");
		} else {
		    entryBuffer.append(inline).append("</feed>\n");
		    entryBuffer.append(indent3).append("</inline>\n");
		}
	    } else {
		// Otherwise the inline header is followed by the entries, which already end with the
		// closing feed and inline tags.
		entryBuffer.append(inline).append(entry);
	    }

	    entryBuffer.append(indent2).append("</link>\n");
	}

	entryBuffer.append(indent2).append("<content type=\"application/xml\">\n");
	entryBuffer.append(indent3).append("<m:properties>\n");

	// **************** iterate through each column in the row
	Enumeration columnenum;
	// In select-all mode the row's own field names are written; otherwise the lower-cased mapping
	// keys are used, in the table's undefined order.
	if (selectAllColumns) {
	    columnenum = record.getNames(null).elements();
	} else {
	    columnenum = columnMappings.keys();
	}
	while (columnenum.hasMoreElements()) {
	    String columnname = (String) columnenum.nextElement();
	    // A select of "*" keeps every column; otherwise the column's display name, lower-cased,
	    // must be one of the select keys.
	    if (selectColumns.size() > 0) {
		String select = getColumnName(columnname).toLowerCase();
		if (selectColumns.containsKey("*")) {
		    writeProperty(record, columnname);
		} else {
		    if (selectColumns.containsKey(select)) {
			writeProperty(record, columnname);
		    } else {
			continue;
		    }
		}
	    } else {
		writeProperty(record, columnname);
	    }
	    entryBuffer.append("\n");
	}
	entryBuffer.append(indent3).append("</m:properties>\n");
	entryBuffer.append(indent2).append("</content>\n");

	entryBuffer.append(indent1).append("</entry>\n");
	return entryBuffer.toString();
    }

    private void writeProperty(DataItem record, String columnname) throws ServiceException {
	// The value is read by the lower-cased key first and then by the display name.
	String value = record.getValue(columnname);
	if (value == null) {
	    value = record.getValue(getColumnName(columnname));
	}
	String type = odataTypeOf(columnname);

	// Outside select-all mode the element takes the display name; in select-all mode the record's
	// field name is used as it is.
	if (!selectAllColumns) {
	    columnname = getColumnName(columnname);
	}

	entryBuffer.append(indent4).append("<d:").append(columnname);

	if (!TextUtil.isEmpty(type)) {
	    // An empty value of a non-string type becomes a typed element with m:null="true" and no
	    // content.
	    if ("".equals(value) && !type.equals(version < 4.0 ? EDM_STRING : EDM_STRING_V4)) {
		value = null;
	    }
	    entryBuffer.append(" m:type=\"").append(type).append("\"");
	    if (value == null) {
		entryBuffer.append(" m:null=\"true\"");
	    } else {
		value = formatValue(value, type, version, getDateTimeFormat());
	    }
	}
	if (value == null) {
	    entryBuffer.append("/>");
	} else {
	    entryBuffer.append(">").append(TextUtil.escapeXml(value)).append("</d:").append(columnname).append(">");
	}
    }

    /**
     * Formats value to be OData-compliant, based on it's OData type name
     * 
     */
    public static String formatValue(String value, String type, double version, String datetimePattern) throws ServiceException {
	// Date and datetime values are parsed and reformatted, dates as yyyy-MM-dd and datetimes with
	// the given pattern; booleans become "true" or "false"; other types are returned unchanged.
	if (type.equals(version < 4.0 ? EDM_DATETIME : EDM_DATETIME_V4) || type.equals(EDM_DATE_V4)) {
	    DateValue ts = DateValue.parse(value);
	    value = ts.format(type.equals(EDM_DATE_V4) ? "yyyy-MM-dd" : datetimePattern);
	} else if (type.equals(version < 4.0 ? EDM_BOOLEAN : EDM_BOOLEAN_V4)) {
	    value = (StringUtil.isTrue(value, false) ? "true" : "false");
	}
	return value;
    }

}
