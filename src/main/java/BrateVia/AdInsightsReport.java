/*
 * Turns user-supplied report inputs into an ad insights report definition and delivers it as a
 * payload. Names from the Fields, Breakdowns and ActionBreakdowns inputs are checked against the
 * static accepted lists, joined with every fixed report parameter name, and matched against the
 * column rows of an InsightsQuery; any name left without a row fails the call. The matched rows
 * become report columns, request parameters are written into the context's params, and ParamUtil
 * builds the payload from both. The payload goes to a file under OutputDirectory, else to the
 * context's file stream, else into the "filedata" attribute, after which the context is marked
 * successful and completed.
 */
package BrateVia;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

public class AdInsightsReport extends BaseGraphApiSource implements Executable {
    /**
     * Accepted Fields names, filled in the static block at the end and compared against the
     * normalized input string.
     */
    private static final String[] fields;
    private static final String[] breakdowns;
    private static final String[] actionBreakdowns;
    /**
     * Names appended to every request, so the query must supply a column row for each of them or
     * the report is rejected.
     */
    private static final String[] reportParams;

    @Override
    public String configureSensitiveAttributes() {
        return "";
    }

    @Override
    public void createAdInsightsReport(JobContext context) throws AdsConfigException {
        FieldList parameters = context.getFieldList();
        // The graph connection must be set before the InsightsQuery is built and before the
        // logEvent calls below.
        this.connection = ((DatabaseConnection) context.getAttribute("CONNECTION")).getGraphConnection();

        InsightsQuery preBuiltQuery = new InsightsQuery(this.connection);
        // Can hold a name more than once when it is entered in two of the lists, and each
        // occurrence then needs its own matching column row.
        List<String> enteredInputs = collectRequestedNames(parameters);

        List<FieldList> queryInputs = new ArrayList<FieldList>();
        FieldList[] columnRows = preBuiltQuery.getRows(context);

        // Inputs matching a known column are consumed; whatever remains is unrecognized.
        for (FieldList columnRow : columnRows) {
            // The column name is normalized so it can match the entered names, which
            // parseInputList normalizes before splitting.
            String propertyName = StringUtils.normalize(columnRow.getValue("columnname"));
            if (enteredInputs.contains(propertyName)) {
                queryInputs.add(columnRow);
                // remove drops only the first occurrence, so each column row consumes exactly one
                // entered name.
                enteredInputs.remove(propertyName);
            }
        }

        // Names that passed the accepted lists but have no column row end up here; for example a
        // fixed report parameter missing from the rows is reported as unrecognized.
        if (enteredInputs.size() > 0) {
            throw ExceptionFactory.create(new ErrorDetail(ErrorCategory.DATA_SOURCE,
                    "The following report inputs are not recognized: " + StringUtils.join(", ", StringUtils.toArray(enteredInputs))));
        }

        List flags = new ArrayList();
        flags.add("other:isprebuiltreport");
        flags.add("true");
        ReportDefinition queryDefinition = new ReportDefinition(null, null, parameters.getValue("ReportName"),
                "VIEW", null, "User-generated ad insights report", false, flags);
        ReportColumn[] queryColumns = preBuiltQuery.buildColumns(queryInputs, parameters.getValue("ReportName"));
        FieldList requestParams = context.getParams();

        // Each built entry is copied into the context's params, overwriting any entry with the
        // same key, so the payload built next carries them.
        Hashtable<String, String> reportRequestParams = buildRequestParams(parameters);

        Enumeration requestParamsKeys = reportRequestParams.keys();

        while (requestParamsKeys.hasMoreElements()) {
            String requestParamsKey = (String) requestParamsKeys.nextElement();
            requestParams.setValue(requestParamsKey, reportRequestParams.get(requestParamsKey));
        }

        String payload = ParamUtil.buildPayload(queryDefinition, queryColumns, requestParams, "facebookadoSelectOperation", null, null, null, null, false);
        this.connection.logEvent("createschema", "CreateAdInsightsReport");

        String reportOutputDirectory = context.getString("OutputDirectory");
        String outputFileName = "";

        if (!StringUtils.isEmpty(reportOutputDirectory)) {
            this.connection.logEvent("diskio", "CreateAdInsightsReport");

            outputFileName = StringUtils.toFileName(reportOutputDirectory, parameters.getValue("ReportName"));

            // The extension is appended only when toFileName did not already produce it, so
            // "Spend" and "Spend.rsd" both end up with a single ".rsd".
            if (!outputFileName.endsWith(".rsd")) {
                outputFileName = outputFileName + ".rsd";
            }

            boolean insideDirectory;
            try {
                insideDirectory = isWithinDirectory(reportOutputDirectory, outputFileName);
            } catch (IOException e) {
                throw ExceptionFactory.create(e, ErrorCategory.DATA_SOURCE);
            }

            // Rejects report names such as "../x" that would resolve to a file outside the output
            // directory.
            if (!insideDirectory) {
                throw ExceptionFactory.create(new ErrorDetail(ErrorCategory.DATA_SOURCE,
                        "The report name must not point outside the output directory."));
            }
        }

        OutputStream stream = (OutputStream) context.getAttribute("stream:FileStream");

        // Delivery precedence is file first, then the stream attribute, then the in-memory
        // attribute; a file name exists only when OutputDirectory was given.
        if (!StringUtils.isEmpty(outputFileName)) {
            ReportFileWriter.writeFile(context, payload, outputFileName, 2, false);
        } else if (stream != null) {
            try {
                stream.write(StringUtils.getBytes(payload));
            } catch (IOException e) {
                throw ExceptionFactory.create(e, ErrorCategory.DATA_SOURCE);
            } finally {
                // The stream is closed here whether or not the write succeeded, and any error from
                // closing is ignored so it cannot replace the write error.
                try {
                    stream.close();
                } catch (Exception e) {
                    ;
                }
            }
        } else {
            context.setAttribute("filedata", StringUtils.toBytes(payload));
        }

        context.setAttribute("result", "success");
        context.complete();
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. Adding the separator keeps
     * directory "/out" from accepting "/output/r.rsd"; with "/out" and "/out/../etc/r.rsd" the
     * target becomes "/etc/r.rsd" and the check returns false. A target equal to the directory
     * itself also fails.
     */
    private static boolean isWithinDirectory(String directory, String fileName) throws IOException {
        String base = new File(directory).getCanonicalPath();
        String target = new File(fileName).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    /**
     * Any invalid or duplicated entry in one of the three lists throws from parseInputList before
     * later lists are read. The returned order within each list follows HashSet iteration, not the
     * input order.
     */
    private List<String> collectRequestedNames(FieldList parameters) throws AdsConfigException {
        List<String> selectedNames = new ArrayList<>();
        Collection<String> selectedFields = this.parseInputList(parameters, "Fields", fields);

        selectedNames.addAll(selectedFields);

        Collection<String> breakdownNames = this.parseInputList(parameters, "Breakdowns", breakdowns);

        selectedNames.addAll(breakdownNames);

        Collection<String> actionBreakdownsInputs = this.parseInputList(parameters, "ActionBreakdowns", actionBreakdowns);

        selectedNames.addAll(actionBreakdownsInputs);

        selectedNames.addAll(StringUtils.toList(reportParams));

        return selectedNames;
    }

    /**
     * Normalizes the whole input string, splits it on commas, and gathers duplicates and unknown
     * names into a single error. For "clicks,clicks,foo" the error lists duplicate "clicks" and
     * invalid "foo". An empty or missing input yields an empty set.
     */
    private HashSet<String> parseInputList(FieldList parameters, String paramName, String[] acceptedValues) throws AdsConfigException {
        String inputListAsString = parameters.getValue(paramName);

        if (StringUtils.isEmpty(inputListAsString)) {
            return new HashSet<>();
        }

        String trimmedString = StringUtils.normalize(inputListAsString);
        String[] splitString = StringUtils.split(trimmedString, ",");
        List<?> groupedFields = StringUtils.toList(splitString);
        ArrayList<?> validInputs = StringUtils.toList(acceptedValues);

        HashSet<String> setFormattedFields = new HashSet<>();

        HashSet<Object> setFormattedValidInputs = new HashSet<>(validInputs);
        List<String> removeFields = new ArrayList<>();
        List<String> invalidInputs = new ArrayList<>();

        for (Object field : groupedFields) {
            // A name is recorded as a duplicate once for each repeat after its first occurrence,
            // so a name entered three times is listed twice.
            if (!setFormattedFields.contains(field)) {
                setFormattedFields.add((String) field);
            } else {
                removeFields.add((String) field);
            }

            // Runs independently of the duplicate check, so a repeated unknown name is listed as
            // invalid once per occurrence.
            if (!setFormattedValidInputs.contains(field)) {
                invalidInputs.add((String) field);
            }
        }

        if (removeFields.size() > 0 || invalidInputs.size() > 0) {
            StringBuilder errorDetail = new StringBuilder();

            if (removeFields.size() > 0) {
                errorDetail.append("Please remove duplicate input values for \"" + paramName + "\". " +
                        "Duplicated inputs:" + StringUtils.asString(removeFields) + ". ");
            }

            if (invalidInputs.size() > 0) {
                errorDetail.append("Please remove invalid inputs for \"" + paramName + "\": " + StringUtils.asString(invalidInputs) + ". " +
                        "Please see documentation for valid values.");
            }

            throw ExceptionFactory.create(new ErrorDetail(ErrorCategory.DATA_SOURCE,
                    "Errors detected while parsing input for \"" + paramName + "\". " +
                            errorDetail));
        } else {
            return setFormattedFields;
        }
    }

    /**
     * Fixed entries set the relationship and action collection defaults; optional entries are
     * added only when the matching input is present.
     */
    private Hashtable<String, String> buildRequestParams(FieldList parameters) throws AdsConfigException {
        Hashtable<String, String> params = new Hashtable<>();
        params.put("relationtype", "insights");
        params.put("subrepeatpath", "/col.actioncollection");
        params.put("operationname", "facebookGetRelationship");
        params.put("actioncollectiondefault", "Actions");
        List<String> groupedBreakdowns = new ArrayList<>();
        List<String> actionCollectionInputs = new ArrayList<>();

        String actionBreakdownsValue = parameters.getValue("ActionBreakdowns");

        if (!StringUtils.isEmpty(actionBreakdownsValue)) {
            // Action breakdowns are added to the combined list before plain breakdowns, so
            // validateBreakdowns receives them in that order.
            List<String> actionBreakdowns = normalizeFieldNames(parameters.getValue("ActionBreakdowns"));
            groupedBreakdowns.addAll(actionBreakdowns);
            String commaSeparated = StringUtils.join(",", StringUtils.toArray(actionBreakdowns));
            params.put("ActionBreakdowns", commaSeparated);
        }

        String breakdownValue = parameters.getValue("Breakdowns");

        if (!StringUtils.isEmpty(breakdownValue)) {
            List<String> breakdownsValues = normalizeFieldNames(parameters.getValue("Breakdowns"));
            groupedBreakdowns.addAll(breakdownsValues);
            String commaSeparated = StringUtils.join(",", StringUtils.toArray(breakdownsValues));
            params.put("Breakdowns", commaSeparated);
        }

        // Runs even when both breakdown inputs are empty, in which case it receives an empty list.
        this.validateBreakdowns(groupedBreakdowns);

        String actionCollectionValue = parameters.getValue("ActionCollection");

        if (!StringUtils.isEmpty(actionCollectionValue)) {
            List<String> actionCollections = normalizeFieldNames(parameters.getValue("ActionCollection"));
            actionCollectionInputs.addAll(actionCollections);
            String commaSeparated = StringUtils.join(",", StringUtils.toArray(actionCollectionInputs));
            params.put("ActionCollection", commaSeparated);
        }

        // These are checked for null rather than emptiness, so an empty value is still copied,
        // unnormalized, into the request.
        if (parameters.getValue("DatePreset") != null) params.put("DatePreset", parameters.getValue("DatePreset"));
        if (parameters.getValue("TimeIncrement") != null) params.put("TimeIncrement", parameters.getValue("TimeIncrement"));

        return params;
    }

    /**
     * Splits on commas first and normalizes each piece, keeping input order and duplicates, unlike
     * parseInputList, which normalizes the whole string and returns a set.
     */
    private List<String> normalizeFieldNames(String unsortedInputParam) {
        String[] values = StringUtils.split(unsortedInputParam, ",");
        List<String> normalizedList = new ArrayList<>();

        for (int i = 0; i < values.length; ++i) {
            String value = values[i];
            value = BaseGraphApiSource.normalizeFieldName(value);
            normalizedList.add(value);
        }

        return normalizedList;
    }

    static {
        // Entries are stored in normalized form because parseInputList compares them against
        // normalized input.
        fields = new String[]{"accountcurrency", "actionvalue", "adaccountid", "adaccountname", "campaignid", "campaignname", "adsetid", "adsetname", "adid", "adname", "buyingtype", "clicks", "conversionrateranking", "costperestimatedadrecallers", "costperinlinelinkclick", "costperinlinepostengagement", "costperuniqueclick", "costperuniqueinlinelinkclick", "cpc", "cpm", "cpp", "estimatedadrecallrate", "estimatedadrecallers", "frequency", "impressions", "inlinelinkclicks", "inlinelinkclickscounter", "inlinepostengagement", "instantexperienceclickstoopen", "instantexperienceclickstostart", "instantexperienceoutboundclicks", "objective", "qualityranking", "reach", "spend", "uniqueclicks", "uniquectr", "uniqueinlinelinkclicks", "uniqueinlinelinkclickcounter", "uniquelinkclickscounter"};
        breakdowns = new String[]{"age", "country", "deviceplatform", "dma", "frequencyvalue", "gender", "hstatsbyadvertisertz", "hstatsbyaudiencetz", "impressiondevice", "placepageid", "platformposition", "productid", "publisherplatform", "region"};
        actionBreakdowns = new String[]{"actioncanvascomponentname", "actioncarouselcardid", "actioncarouselcardname", "actionconvertedproductid", "actiondestination", "actiondevice", "actionreaction", "actiontargetid", "actiontype", "actionvideosound", "actionvideotype"};
        reportParams = new String[]{"target", "datepreset", "datestart", "dateend", "timeincrement", "level", "actionattributionwindows", "adeffectivestatus", "useasync", "defaultsummary"};
    }
}
