/*
 * Builds an insights request URL from job context values and loads the JSON data it returns.
 * execute reads the inputs and uses an explicit URL as given, or else joins a target path with
 * query parameters from buildInsightParams. For audience metrics, that method calls three helpers
 * that check the inputs and throw on bad combinations. Every helper reads the context field, which
 * execute assigns first, so the helpers depend on execute having run.
 */
package BrateVia;

import java.util.Enumeration;
import java.util.Hashtable;

public class InsightsRequestHandler
extends JsonPagedDataHandler
implements Executable {

    protected String basePath = "";
    protected String mediaName = "";
    protected boolean audienceMode = false;

    /**
     *  @return an empty string
     */
    @Override
    public String configureSensitiveAttributes() {
        return "";
    }

    /**
     *  Builds the insights request URL and loads the data from it.
     * 
     *  @param requestContext the overall request/response context
     */
    @Override
    public void execute(RequestContext requestContext)
    throws AdsConfigException {
        // The cast throws ClassCastException for any other RequestContext type, and the helpers
        // below read this field.
        context = (JobContext) requestContext; 

        RequestParams rp = context.getParams();
        rp.applySettings(context.getSettings());

        String insightName = context.getValue("InsightName");
        boolean isAudienceMetric = StringUtils.parseBoolean(context.getValue("isAudienceMetric"), 
        false);
        boolean isVideoInsight = StringUtils.toBoolean(context.getValue("IsVideo"), 
        false);
        String url = context.getValue("URL");

        // Precedence is an explicit URL first, then an ID used as the path, then Target plus a
        // metric suffix; for example, Target "123" with IsVideo true gives the path
        // "123/video_insights".
        if (StringUtils.isNullOrEmpty(url)) {
            String target = context.getValue("ID");
            if (StringUtils.isNullOrEmpty(target)) {
                // These three inputs are required only when neither URL nor ID is given.
                if ((StringUtils.isNullOrEmpty(context.getValue("Target"))) || (StringUtils.isNullOrEmpty(context.getValue("Period"))) || (StringUtils.isNullOrEmpty(context.getValue("InsightName")))) {
                    throw ApiErrors.create(ErrorCategory.DATA_SOURCE, 393218, 
                    "To retrieve an insights, you must specify the target, insight name, and period.");
                }
                String metricPath = "/insights";

                if (isVideoInsight) {
                    metricPath = "/video_insights";
                }

                String targetPath = context.getValue("Target");
                target = targetPath + metricPath;
            }

            // Parameters are still built when ID is given, so the audience checks can throw here
            // too.
            Hashtable urlParams = buildInsightParams(insightName, 
            isAudienceMetric);

            // Without parameters the URL is just base plus target, with no query string.
            if (urlParams.size() > 0)
            url = appendParams(getBaseUrl(context.getSettings()) + target, 
            urlParams);
            else {
                url = getBaseUrl(context.getSettings()) + target;
            }
        }

        rp.set("opname", 
        "GetInsight");
        String queryUrl = buildRequestUrl(rp, 
        url);

        setJsonPath("/json/data");

        // Audience results are nested under total_value/breakdowns/results, while regular metrics
        // sit under values, so the relative path must match the metric type.
        if (isAudienceMetric)
        addRelativePath("/total_value/breakdowns/results");
        else {
            addRelativePath("/values");
        }

        loadData(context, 
        queryUrl);
    }

    /**
     *  Given a Hashtable containing parameter name/value pairs, returns a url with 
     * the given parameters appended to it.
     */
    private String appendParams(String url, 
    Hashtable params) {
        UrlBuilder urlBuilder = new UrlBuilder(url);

        Enumeration paramEnum = params.keys();

        // Hashtable key order is unspecified, so parameter order in the URL may vary between runs.
        while (paramEnum.hasMoreElements()) {
            String key = (String)paramEnum.nextElement();
            String value = (String)params.get(key);

            urlBuilder.addParameter(key, 
            value);
        }

        return urlBuilder.toString();
    }

    /**
     *  Builds the query parameters for a regular or an audience insight and returns them in a hash.
     */
    private Hashtable buildInsightParams(String insightName, 
    boolean isAudienceMetric)
    throws AdsConfigException {
        Hashtable params = new Hashtable();

        if (isAudienceMetric)
        {
            // Java evaluates these put arguments in order, so a bad period is reported before a
            // bad breakdown, and a bad breakdown before date inputs that are not allowed.
            params.put("metric", 
            "follower_demographics");
            params.put("metric_type", 
            "total_value");
            params.put("period", 
            getAudiencePeriod());
            params.put("breakdown", 
            mapAudienceBreakdown(insightName));
            params.put("timeframe", 
            getAudienceTimeframe());
        } else {
            if (!StringUtils.isNullOrEmpty(insightName)) {
                params.put("metric", 
                context.getValue("InsightName"));
            }
            if (!StringUtils.isNullOrEmpty(context.getValue("Period")))
            {
                params.put("period", 
                context.getValue("Period"));
            }
            // Dates pass through formatDate before becoming until and since; the input names are
            // looked up with exactly this casing.
            if (!StringUtils.isNullOrEmpty(context.getValue("ToDateTime")))
            {
                params.put("until", 
                formatDate(context.getValue("ToDateTime")));
            }

            if (!StringUtils.isNullOrEmpty(context.getValue("Fromdatetime")))
            {
                params.put("since", 
                formatDate(context.getValue("Fromdatetime")));
            }
        }

        return params;
    }

    private String mapAudienceBreakdown(String insightName)
    throws AdsConfigException {
        String audienceParam = "";

        // Maps one of three insight names to a breakdown list, so AUDIENCE_GENDER_AGE becomes
        // "gender,age"; any other name throws.
        if (StringUtils.isEqual(insightName, 
        "AUDIENCE_CITY")) {
            audienceParam = "city";
        } else if (StringUtils.isEqual(insightName, 
        "AUDIENCE_COUNTRY")) {
            audienceParam = "country";
        } else if (StringUtils.isEqual(insightName, 
        "AUDIENCE_GENDER_AGE")) {
            audienceParam = "gender,age";
        } else {
            throw ExceptionFactory.toException(new ErrorDetail(ErrorCategory.DATA_SOURCE, 0, 
            "Audience insight detected, but unable to map supplied insight to breakdowns"));
        }

        return audienceParam;
    }

    private String getAudiencePeriod()
    throws AdsConfigException {
        String updateKey = context.getValue("Period");

        // Any period other than "lifetime" makes an audience request fail.
        if (!StringUtils.isEqual(updateKey, 
        "lifetime")) {
            throw ExceptionFactory.toException(new ErrorDetail(ErrorCategory.DATA_SOURCE, 0, 
            "Only \"lifetime\" period may be used with AUDIENCE insights."));
        }

        return updateKey;
    }

    private String getAudienceTimeframe()
    throws AdsConfigException {
        String timeframePick = "";

        // Audience requests reject date ranges, and an empty Timeframe falls back to "lifetime".
        if ((!StringUtils.isNullOrEmpty(context.getValue("Fromdatetime"))) || (!StringUtils.isNullOrEmpty(context.getValue("ToDateTime")))) {
            throw ExceptionFactory.toException(new ErrorDetail(ErrorCategory.DATA_SOURCE, 0, 
            "FromDateTime and ToDateTime inputs should not be used with AUDIENCE insights. Use Timeframe instead."));
        }

        if (!StringUtils.isNullOrEmpty(context.getValue("Timeframe")))
        {
            timeframePick = context.getValue("Timeframe");
        } else {
            timeframePick = "lifetime";
        }

        return timeframePick;
    }
}
