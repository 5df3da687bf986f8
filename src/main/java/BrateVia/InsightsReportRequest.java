/*
 * Builds and runs a paged JSON request for an insights report. execute checks the required fields
 * and picks the JSON paths that hold repeating rows, based on the Method property. It then takes
 * the request URL from an explicit URL property or from buildInsightsUrl, and passes it with the
 * fields to loadData. Query parameters are added only for a fresh query; a ReportRunId gets the
 * bare insights path.
 */
package BrateVia;

public class InsightsReportRequest extends JsonPagedDataHandler implements Executable {

    /**
     * Builds the insights report request and loads its data.
     * @param jobContext
     */
    @Override
    public void execute(JobContext jobContext) throws AdsConfigException {

       this.jobContext = jobContext;
       FieldList fields = jobContext.getFields();
       // assign the relation for this request
       fields.addRelation(jobContext.getRelation());
       // Target and RelationType are checked under the GetReport operation before any path or URL
       // is set up.
       checkRequired("Target", fields, "GetReport");

       checkRequired("RelationType", fields, "GetReport");

       // create url for API
       String runType = jobContext.getProperty("Method");
       // A POST run reads rows from "/json" and skips the extra and sub-repeat paths; any other or
       // empty method reads from "/json/data".
       if(!StringUtil.isNullOrEmpty(runType) && runType.equals("POST")){
           setRepeatPath("/json");
       }else{
            setRepeatPath("/json/data");
            if ( !StringUtil.isNullOrEmpty(jobContext.getProperty("ExtraXPaths"))){
                // ExtraXPaths is comma-separated, and each entry becomes its own next-page path,
                // so "a,b" adds two.
                String[] extraPaths = StringUtil.split(jobContext.getProperty("ExtraXPaths"), true, ",");
                for(String ep: extraPaths){
                    addNextPagePath(ep);
                }
            }
            // if there are repeat json paths within a selected relation, add these as
            // relative paths.
            if(jobContext.getCount("SubRepeatPath") > 0 && !jobContext.getProperty("RelationType").equals("accounts")){
                // The accounts relation gets no sub-repeat paths; for other relations each indexed
                // SubRepeatPath item is added as a relative path in index order.
                int i = jobContext.getCount("SubRepeatPath");
                for(int sub = 0;sub < i;sub++){
                    String sSubPath = jobContext.getPropertyItem("SubRepeatPath", sub);
                    addRelativePath(sSubPath);
                }
            }
       }

        // A set ReportRunId takes precedence over Target as the id in the URL path.
        String itemId = jobContext.getProperty("ReportRunId");
        if(StringUtil.isNullOrEmpty(itemId))
            itemId = jobContext.getProperty("Target");

        String sURL =  jobContext.getProperty("URL");
        // An explicit URL property is used as is; otherwise the relation's API base, the item id
        // and a slash form the prefix for buildInsightsUrl.
        if (StringUtil.isNullOrEmpty(sURL)){
            sURL = buildInsightsUrl(jobContext, getApiBaseUrl(jobContext.getRelation()) + itemId + "/");
        }

       fields.put("opname", "GetReport");
       loadData(jobContext, this.appendFields(fields, sURL));
   }

    /**
     * Appends "insights" to the prefix, so an id of 123 ends the path in "123/insights". Every
     * value is read from jc.
     */
    public String buildInsightsUrl(JobContext jc, String sURL) throws AdsConfigException {
        // do not append these query parameters when a report instance path.
        UrlBuilder ub = new UrlBuilder( sURL + "insights");
        if (StringUtil.isNullOrEmpty(jc.getProperty("ReportRunId"))){
            // The limit is capped at 50: a Limit of 20 sends 20, 200 sends 50, and text that does
            // not parse as an integer keeps 50.
            int limit = 50;
            if(!StringUtil.isNullOrEmpty(jc.getProperty("Limit"))){
                try{
                limit = Integer.parseInt(jc.getProperty("Limit"));
                }catch(Exception ex){
                    // invalid integer
                }
            }
            if(limit < 50){
                ub.addParam("limit", limit+"");
            }else{
                ub.addParam("limit", "50");
            }
            if(!StringUtil.isNullOrEmpty(jc.getProperty("Breakdowns"))){
                ub.addParam("breakdowns", jc.getProperty("Breakdowns"));
            }
            if(!StringUtil.isNullOrEmpty(jc.getProperty("ActionBreakdowns"))){
                ub.addParam("action_breakdowns", jc.getProperty("ActionBreakdowns"));
            }
            if(!StringUtil.isNullOrEmpty(jc.getProperty("Level"))){
                ub.addParam("level", jc.getProperty("Level"));
            }
            if(!StringUtil.isNullOrEmpty(jc.getProperty("ActionAttributionWindows"))){
                ub.addParam("action_attribution_windows", jc.getProperty("ActionAttributionWindows"));
            }

            // Only the date and offset values go through formatValue; the other parameters are
            // added as configured.
            if (!StringUtil.isNullOrEmpty(jc.getProperty("Fromdatetime"))) {
                ub.addParam("since", formatValue(jc.getProperty("Fromdatetime")));
            }
            if (!StringUtil.isNullOrEmpty(jc.getProperty("ToDateTime"))) {
                ub.addParam("until", formatValue(jc.getProperty("ToDateTime")));
            }
            if (!StringUtil.isNullOrEmpty(jc.getProperty("Offset"))) {
                ub.addParam("offset", formatValue(jc.getProperty("Offset")));
            }
            if(!StringUtil.isNullOrEmpty(jc.getProperty("Fields"))){
                ub.addParam("fields", jc.getProperty("Fields"));
            }
            if(!StringUtil.isNullOrEmpty(jc.getProperty("Filter"))){
                ub.addParam("filtering", jc.getProperty("Filter"));
            }

            // pass the associated time interval
            if(!StringUtil.isNullOrEmpty(jc.getProperty("TimeInterval"))){
                ub.addParam("time_range", jc.getProperty("TimeInterval"));
            }

            if(!StringUtil.isNullOrEmpty(jc.getProperty("TimeIncrement"))){
                ub.addParam("time_increment", jc.getProperty("TimeIncrement"));
            }

            if(!StringUtil.isNullOrEmpty(jc.getProperty("DatePreset"))){
                ub.addParam("date_preset", jc.getProperty("DatePreset"));
            }
            String sRet = ub.toString();
            
            // ExtraUrlParameters is appended as raw text after the built URL. For example, "a=1"
            // becomes "&a=1", and "&a=1" is added unchanged.
            if( !StringUtil.isNullOrEmpty(jc.getProperty("ExtraUrlParameters"))){
                // if the user forgets to add an '&' to the start of the ExtraUrlParameters
                if (!jc.getProperty("ExtraUrlParameters").startsWith("&")){
                    sRet += "&";
                }
                sRet += jc.getProperty("ExtraUrlParameters");
            }
            return sRet;
        }else{
            // A report-run URL carries no query parameters and no ExtraUrlParameters.
            return ub.toString();
        }
    }

    @Override
    public String getPathSuffix() {
        return "";
    }
}
