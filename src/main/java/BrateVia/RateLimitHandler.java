package BrateVia;

import java.util.HashMap;
import java.util.Hashtable;

/**
 * RateLimitHandler handles Facebook rate limit related tasks
 */
public class RateLimitHandler {
    // Account level usage headers
    private static final String[] accountUsageHeaders =
            {"x-ad-account-usage",
                    "x-business-use-case-usage"};

    // All usage headers
    private static final String[] allUsageHeaders =
            {"x-app-usage",
                    "x-ad-account-usage",
                    "x-fb-ads-insights-throttle",
                    "x-business-use-case-usage"};

    /**
     * Passed to every UsageParser that createParser builds.
     */
    private JobContext context;

    /**
     * Creates the handler
     *
     * @param context The JobContext
     */
    public RateLimitHandler(JobContext context) {
        this.context = context;
    }

    /**
     * This method handles a rate limit errors from the service. It adds the rate limit type
     * if it can be determined (with the error message)
     *
     * @param actualError Rate limit exception
     * @param errorMsg    The error message returned form the service
     * @param headers     A Hashtable that contains header key and value
     */
    public AdsConfigException handleRateLimitError(AdsConfigException actualError,
                                                   String errorMsg, Hashtable headers) {
        // Any exception in this block returns actualError unchanged. That includes a missing error
        // code or a parser failure.
        try {
            // Add rate limit type to error message
            String rateLimitType = buildRateLimitMessage(errorMsg, headers);
            // A null here means the error did not map to a known usage header, so it passes
            // through unchanged.
            if (StringUtils.isEmpty(rateLimitType)) {
                return actualError;
            }

            // Maximum call count from the usage headers
            RateLimitHandler handler = new RateLimitHandler(this.context);
            // Only the account level headers count here. The result is -1 when neither header has
            // a value.
            int callCount = handler.getMaxCallCount(headers);

            // Create the new exception with the rate limit information
            ChainedException rateLimitInfo = ExceptionFactory.extend(actualError,
                    new ErrorDetail(ErrorCategory.DATA_SOURCE, 0,
                            StringUtils.getMessage(actualError) + rateLimitType));

            // Wrap the rate limit exception
            rateLimitInfo = ExceptionFactory.wrap(
                    new ErrorDetail(ErrorCategory.DATA_SOURCE, 0,
                            StringUtils.getMessage(rateLimitInfo)), rateLimitInfo);

            // The call count is attached to the outer wrapper, not to the extended exception
            // inside it.
            ExceptionFactory.setCallCount(rateLimitInfo, callCount);
            return rateLimitInfo;
        }
        catch (Exception e) {
            // If the error message is not usable, then return the original
            // exception
            return actualError;
        }
    }

    /**
     * Creates the error message for a rate limit exception.
     *
     * @param errorMsg The API error message that was returned from the data source
     * @return The error message for the rate limit exception that was encountered
     */
    public static String buildRateLimitMessage(String errorMsg, Hashtable headers) throws
            AdsConfigException {
        // The result is a line break, then "Rate limit type: " and the header name, another line
        // break, and the pretty-printed value of that header.
        String rateLimitType = null;
        StringBuilder message = new StringBuilder();

        // Codes are read as strings. A missing path leaves its key absent, and a JSON null stores
        // null.
        HashMap codeMap = parseErrorCodes(errorMsg,
                "$.error.code",
                "$.error.error_subcode");
        // A code that is absent from the map makes classifyRateLimitType throw.
        // handleRateLimitError catches that.
        rateLimitType = classifyRateLimitType(
                (String) codeMap.get("code"),
                (String) codeMap.get("error_subcode"));
        DebugFormatter formatter = new DebugFormatter();
        formatter.setPretty(true);
        formatter.setEscaped(true);

        message.append(StringUtils.NEWLINE);
        // Add rate limit type to error message
        message.append("Rate limit type: ");
        if (rateLimitType.equals("x-business-use-case-usage")) {
            message.append("x-business-use-case-usage");
            message.append(StringUtils.NEWLINE);
            formatter.add("/json", (String) headers.get("x-business-use-case-usage"));
        } else if (rateLimitType.equals("x-fb-ads-insights-throttle")) {
            message.append("x-fb-ads-insights-throttle");
            message.append(StringUtils.NEWLINE);
            formatter.add("/json", (String) headers.get("x-fb-ads-insights-throttle"));
        } else if (rateLimitType.equals("x-app-usage")) {
            message.append("x-app-usage");
            message.append(StringUtils.NEWLINE);
            formatter.add("/json", (String) headers.get("x-app-usage"));
        } else if (rateLimitType.equals("x-ad-account-usage")) {
            message.append("x-ad-account-usage");
            message.append(StringUtils.NEWLINE);
            formatter.add("/json", (String) headers.get("x-ad-account-usage"));
        } else {
            // "NA" and any other unknown type end up here.
            return null;
        }
        message.append(formatter);
        return message.toString();
    }

    /**
     * Determines the type of rate limit that has triggered the exception.
     *
     * @param errorCode    The facebook error code.
     * @param errorSubcode The facebook error subcode.
     * @return The type of rate limit that was likely triggered.
     */
    public static String classifyRateLimitType(String errorCode, String errorSubcode) {
        // Codes are compared as exact strings, so "4" matches but "04" does not.
        if (errorCode.equals("4")) {
            // For code 4, a null or empty subcode means app usage. Any other subcode means the
            // insights throttle.
            if (StringUtils.isEmpty(errorSubcode)) {
                return "x-app-usage";
            } else {
                // A subcode with error code 4 indicates the insights throttle
                return "x-fb-ads-insights-throttle";
            }
        } else if (errorCode.equals("17")) {
            // The constant comes first so a null subcode compares without throwing.
            if ("2446079".equals(errorSubcode)) {
                // Rate limit is related to the ad account
                return "x-ad-account-usage";
            }
            return "x-app-usage";
        } else if (errorCode.equals("32")) {
            return "x-app-usage";
        } else if (errorCode.equals("613")) {
            // Code 613 with any other subcode falls through to "NA".
            if (StringUtils.isEmpty(errorSubcode) || errorSubcode.equals("1996")) {
                return "x-app-usage";
            }
        } else if (errorCode.equals("80000") || errorCode.equals("80002") ||
                errorCode.equals("80003") || errorCode.equals("80004") ||
                errorCode.equals("80005") || errorCode.equals("80006") ||
                errorCode.equals("80008") || errorCode.equals("80009") ||
                errorCode.equals("80014")) {
            // Business use case rate limit errors
            return "x-business-use-case-usage";
        } else if (errorCode.equals("1487225")) {
            return "x-app-usage";
        }
        // "NA" means unclassified, and buildRateLimitMessage returns null for it.
        return "NA";
    }

    /**
     * Parses the error code and subcode from the error message using the JSON paths passed
     *
     * @param errorMessage Error message to parse the error code and subcode from
     * @param pathCode     The JSON path of where the error code is in the error
     *                     message
     * @param pathSubcode  The JSON path of where the error subcode is in the error
     *                     message
     */
    public static HashMap<String, String> parseErrorCodes(String errorMessage, String pathCode,
                                                          String pathSubcode) {
        HashMap<String, String> codesMap = new HashMap<>();

        JsonReader json = new JsonReader();
        json.load(errorMessage);
        json.parse();

        if (json.hasPath(pathCode)) {
            json.moveTo(pathCode);
            // A JSON null is stored as null, which differs from an absent key only to containsKey.
            codesMap.put("code", json.getTokenType() == JsonReader.NULL ? null :
                    StringUtils.asString(json.getValue(), true));
        }

        if (json.hasPath(pathSubcode)) {
            json.moveTo(pathSubcode);
            codesMap.put("error_subcode", json.getTokenType() == JsonReader.NULL ?
                    null : StringUtils.asString(json.getValue(), true));
        }

        return codesMap;
    }

    /**
     * Returns the call count from the endpoint represented by the provided Hashtable of headers.
     * This method checks the account usage headers, and returns the highest call count found.
     *
     * @param headers Hashtable of headers and header values from an API call
     * @return The call count for the endpoint associated with the headers, or -1 if it cannot be
     * determined
     */
    public int getMaxCallCount(Hashtable headers) throws AdsConfigException {
        return maxCallCount(headers, accountUsageHeaders);
    }

    /**
     * Returns the maximum call count from the headers specified by headerNames of the given headers
     * Hashtable.
     *
     * @param headers     Hashtable mapping of headers and header values
     * @param headerNames List of header names to use to determine call count
     * @return Highest call count from one of the headers
     */
    public int maxCallCount(Hashtable headers, String[] headerNames) throws AdsConfigException {
        // -1 means none of the named headers had a value. Math.max keeps the highest, so counts 12
        // and 40 give 40.
        int callCount = -1;

        for (String headerName : headerNames) {
            int retrievedCallCount = parseCallCount(headerName,
                    (String) headers.get(headerName));
            callCount = Math.max(callCount, retrievedCallCount);
        }
        return callCount;
    }

    /**
     * Parses the call count from the rate limit header based on the type of rate limit
     *
     * @param rateLimitType Name of the rate limit header to parse
     * @param headerValue   Actual rate limit value to parse
     * @return The call count for the header value specified
     */
    public int parseCallCount(String rateLimitType, String headerValue)
            throws AdsConfigException {
        // A null or empty value returns -1 before any parser is built, so an unknown name with no
        // value does not throw.
        if (StringUtils.isEmpty(headerValue)) {
            return -1;
        }
        // Throws for any name other than the four usage headers.
        UsageParser parser = createParser(rateLimitType);
        parser.parse(headerValue);
        return parser.getCallCount();
    }

    /**
     * Returns the usage percent from the endpoint represented by the provided Hashtable of headers.
     * This method checks all usage headers, and returns the highest usage percent found.
     *
     * @param headers Hashtable of headers and header values from an API call
     * @return The highest usage percentage for the endpoint associated with the headers, or -1 if
     * it cannot be determined
     */
    public double getMaxUsagePercent(Hashtable headers) throws AdsConfigException {
        return maxUsagePercent(headers, this.allUsageHeaders);
    }

    /**
     * Returns the maximum usage percent from the headers specified by headerNames of the given
     * headers Hashtable.
     *
     * @param headers     Hashtable mapping of headers and header values
     * @param headerNames List of header names to use to determine usage percent
     * @return Highest usage percent from one of the headers
     */
    public double maxUsagePercent(Hashtable headers, String[] headerNames) throws
            AdsConfigException {
        // Uses the same -1 convention as maxCallCount.
        double usagePercent = -1;
        for (String headerName : headerNames) {
            double retrievedUsagePercent = parseUsagePercent(headerName,
                    (String) headers.get(headerName));
            usagePercent = Math.max(usagePercent, retrievedUsagePercent);
        }
        return usagePercent;
    }

    /**
     * Parses the usage percentage from the rate limit header based on the type of rate limit
     *
     * @param rateLimitType Name of the rate limit header to parse
     * @param headerValue   Actual rate limit value to parse
     * @return The usage percentage for the header value specified
     */
    public double parseUsagePercent(String rateLimitType, String headerValue)
            throws AdsConfigException {
        if (StringUtils.isEmpty(headerValue)) {
            return -1;
        }
        UsageParser parser = createParser(rateLimitType);
        parser.parse(headerValue);
        return parser.getUsagePercent();
    }

    /*
     * Creates a UsageParser object that will be used to parse the appropriate info and calculate
     * the call count and usage percentage for the specified endpoint
     */
    private UsageParser createParser(String rateLimitType) throws AdsConfigException {
        UsageParser parser;
        // The four names accepted here are exactly those in allUsageHeaders.
        if (rateLimitType.equals("x-app-usage")) {
            parser = new AppUsageParser(this.context);
        } else if (rateLimitType.equals("x-ad-account-usage")) {
            parser = new AccountUsageParser(this.context);
        } else if (rateLimitType.equals("x-fb-ads-insights-throttle")) {
            parser = new InsightsThrottleParser(this.context);
        } else if (rateLimitType.equals("x-business-use-case-usage")) {
            parser = new BusinessUseCaseParser(this.context);
        } else {
            ErrorDetail ed = new ErrorDetail(ErrorCategory.DATA_SOURCE,
                    "Unknown rate limit type submitted for parsing.");
            throw ExceptionFactory.create(ed);
        }
        return parser;
    }
}
