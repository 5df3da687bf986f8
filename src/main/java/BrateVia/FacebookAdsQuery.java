/*
 * Builds and runs a Graph API read for a SQL-style query over ad, insight, page and social tables.
 * execute resolves a default ad account as the target when needed, copies the selected columns and
 * WHERE filters into requestParams, then dispatchRelation calls one setter per RelationType value
 * to pick the request handler and add relation-specific URL parameters before the request is sent
 * and later pages are fetched. The setters share the inherited requestParams, target,
 * requestHandler, columns and filterTranslator state, so they rely on fetchFilterParams and
 * addTargetAndFormat having run first. Filter keys have the form column[operator], such as "id[=]"
 * or "datestart[>=]".
 */
package BrateVia;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * A query operation that passes itself to executeMaybeAsync or executeSelected, which hand
 * parameter lists back through addRequest.
 */
public class FacebookAdsQuery extends BaseGraphApiSource
    implements Operation, Executable
{

    @Override
    public String configureSensitiveAttributes()
    {
        return "";
    }

    /**
     * Runs the whole query. The order matters: the target must be known before filters can
     * override it, filters must be parsed before the access check and relation dispatch, and the
     * relation setters must run before the request is executed and pages are fetched.
     */
    @Override
    public void execute(JobContext jobContext)
        throws AdsConfigException
    {
        initialize(jobContext);
        // Lowercased so that the checks against relationTypes and the "adinsights" prefix ignore
        // the case of the table name.
        String selectedTable = query.getStatement().getTableName().toLowerCase();
        BaseStatement statement = query.getStatement();
        // A table marked with the other:isprebuiltreport property is handled like an adinsights
        // table from here on; a missing or unreadable value falls back to false.
        insightsMode = StringUtils.toBoolean(ParamUtil.getTableInfo(jobContext, statement.getTableName(), true).getProperty("other:isprebuiltreport"), false);
        // A default account is looked up only when no target is known, this is not already the
        // nested lookup (the gettingDefaultTarget flag stops recursion), and the table is listed
        // in relationTypes, starts with adinsights, or is a prebuilt report.
        if(StringUtils.isEmpty(target) && !StringUtils.toBoolean(requestParams.get("gettingDefaultTarget"), false) && (StringUtils.toList(relationTypes).contains(selectedTable) || StringUtils.startsWith(selectedTable, "adinsights", true) || insightsMode))
        {
            // Takes the account id from the connection and, when a query exists, from its
            // statement.
            String accountId = GraphApiParams.getAccountId(connection, query != null ? query.getStatement() : null);
            if(StringUtils.isEmpty(accountId))
            {
                // No account configured: look up the first ad account of the user
                FieldList oParams = context.newParams();
                // Copies the current request settings, then narrows the nested request to one
                // adaccounts row. The gettingDefaultTarget flag makes the guard above and
                // fetchFilterParams skip their work inside that nested run.
                StringUtils.copyParams(requestParams, oParams, false);
                oParams.set("gettingDefaultTarget", "true");
                oParams.set("relationtype", "adaccounts");
                oParams.set("isMarketingAPI", "true");
                oParams.set("operationname", "facebookGetRelationship");
                oParams.set("Limit", "1");
                accountId = findExistingId(oParams);
                // Stores the id found on the connection under _AccountID, even when the lookup
                // returned nothing.
                connection.set("_AccountID", accountId);
            }
            // Ad account targets need the act_ prefix: "12345" becomes "act_12345". An empty id is
            // left as it is, so target stays empty.
            if(!StringUtils.isEmpty(accountId) && !StringUtils.startsWith(accountId, "act_", true))
                accountId = (new StringBuilder()).append("act_").append(accountId).toString();
            target = accountId;
        }
        // Page authentication runs before AuthenticateAsPage is read below, so pageId reflects
        // whatever it sets on the connection.
        if(GraphApiParams.isAuthenticateAsPage(connection))
            GraphApiParams.authenticatePage(context, connection, requestParams);
        addNextPageUrl(requestParams);
        // pageId is used later only by the newsfeed and pages setters.
        String pageId = connection.get("AuthenticateAsPage");
        loadColumns();
        // Prebuilt reports skip the column copy; their fields come from the Fields value that
        // fetchFilterParams builds.
        if(!insightsMode)
        {
            for(int i = 0; i < columns.size(); i++)
                requestParams.addColumn(columns.getColumn(i));
        }
        // Enhanced SQL in the filter translator is enabled only for insights tables, so
        // extractFilters and buildFilters behave differently for them.
        boolean insights = StringUtils.startsWith(selectedTable, "adinsights", true) || insightsMode;
        filterTranslator.setSupportEnhancedSql(insights);
        if(insights)
        {
            // Appends a retry rule at the next free index, so rules already in requestParams are
            // kept. The request is retried when /json/error/code equals "190".
            int pathIndex = requestParams.count("errorretrypath");
            requestParams.set("errorretrypath", "/json/error/code", pathIndex);
            requestParams.set("errorretryvalue", "190", pathIndex);
        }
        // A defaultid value from the job context sets ID up front; an id[=] filter read later in
        // fetchFilterParams replaces it.
        if(!StringUtils.isEmpty(jobContext.getValue("defaultid")))
            requestParams.set("ID", jobContext.getValue("defaultid"));
        // pagingParams starts empty for each run. Pass-through parameters are copied into it only
        // when PseudoColumns is exactly "*=*".
        pagingParams = context.newParams();
        if(!StringUtils.isEmpty(connection.get("PseudoColumns")) && connection.get("PseudoColumns").equals("*=*"))
            copyPassThroughParams(pagingParams, context, requestParams);
        filterTranslator.addActionCollection(requestParams.get("actioncollection"));
        // Besides returning the filter map, this sets ID, Fromdatetime, ToDateTime and Fields on
        // requestParams and may set target.
        Hashtable filters = fetchFilterParams(insightsMode);
        // An explicit target filter overrides the default account found above.
        if(filters.containsKey("target[=]"))
            target = (String)filters.get("target[=]");
        // Stops without sending a request when isTargetAndIdMissing reports true for these
        // filters, the table's other:entityidentifier property and the translator's collected
        // value lists.
        if(isTargetAndIdMissing(filters, ParamUtil.getTableInfo(jobContext, statement.getTableName(), true).getProperty("other:entityidentifier"), filterTranslator.filterValues))
            return;
        // Throws before any request is built when the access token is missing, or when
        // targetrequired is "true" and no target was found.
        checkAccessTokenAndTarget();
        addTargetAndFormat();
        String offsetVal = ParamUtil.getOption(query.getStatement().getOptions(), "offset");
        if(!StringUtils.isEmpty(offsetVal))
            requestParams.set("Offset", offsetVal);
        // The row limit from the query is applied only when the statement has no options or the
        // connection turns supportenhancedsql off. Example: maxRows 50 with no Limit yet sets
        // Limit to "50".
        if(statement.getOptions() == null || !connection.getBoolean("supportenhancedsql", true))
        {
            setRowLimit();
            if(maxRows > 0)
                setLimit(context.getValue("RelationType"), maxRows);
        }
        // Pagesize runs after the row limit and can only lower Limit: with Limit "50", a Pagesize
        // of 25 sets "25", while 100 leaves "50".
        if(!StringUtils.isEmpty(connection.get("Pagesize")))
            setLimit(context.getValue("RelationType"), connection.getInt("Pagesize", 0));
        // Chooses requestHandler and adds relation-specific parameters; several setters throw here
        // when neither an id nor a target is available.
        dispatchRelation(pageId, filters);
        resolveSubRepeatPath(jobContext, filters, requestParams, filterTranslator);
        addAggregateXPaths();
        // Insights tables and prebuilt reports go through the path that may run asynchronously;
        // every other table is run directly. Both receive this object, so rows come back through
        // addRequest.
        if(query.getSelect().getTableName().toLowerCase().startsWith("adinsights") || insightsMode)
            executeMaybeAsync(filters, this);
        else
            executeSelected(this);
        // Fetches the remaining pages only after the first request has been executed.
        fetchPages(filters, filterTranslator, false);
    }

    /**
     * Continues from a saved cursor. rows@next may carry extra data after a '|', and only the part
     * before it becomes the URL: "A|B" sets URL to "A", and a value with no '|' is used whole.
     */
    protected void addNextPageUrl(FieldList requestParams)
        throws AdsConfigException
    {
        if(!StringUtils.isEmpty(context.getValue("rows@next")))
        {
            String nexturl = StringUtils.split(context.getValue("rows@next"), "|")[0];
            requestParams.set("URL", nexturl);
        }
    }

    /**
     * Replaces a col.<name> placeholder in SubRepeatPath with filter values. Example:
     * "/data/col.id/items" gives relatedCol "id/items", cut at the slash to "id". When the
     * translator holds a value list for id, each value writes its own indexed SubRepeatPath entry;
     * otherwise one value is resolved from the filters and job values.
     */
    private static void resolveSubRepeatPath(JobContext jobContext, Hashtable<String, String> filters, FieldList requestParams, FacebookFilterTranslator filterTranslator)
        throws AdsConfigException
    {
        String subRepeatPath = jobContext.getValue("SubRepeatPath");
        if(!StringUtils.isEmpty(subRepeatPath) && subRepeatPath.indexOf("col.") > -1)
        {
            String relatedCol = subRepeatPath.substring(subRepeatPath.indexOf("col.") + 4);
            // Cuts only at a slash after the first character; a slash at position 0 leaves the
            // name uncut.
            if(relatedCol.indexOf('/') > 0)
                relatedCol = relatedCol.substring(0, relatedCol.indexOf('/'));
            List baseValues = filterTranslator.filterValues.get(relatedCol);
            if(baseValues != null)
            {
                for(int idx = 0; idx < baseValues.size(); idx++)
                {
                    String newVal = normalizeFieldName((String)baseValues.get(idx));
                    // Index idx keeps one SubRepeatPath entry per value, in the order of the value
                    // list.
                    requestParams.set("SubRepeatPath", subRepeatPath.replace((new StringBuilder()).append("col.").append(relatedCol).toString(), newVal), idx);
                }

            } else
            {
                String newVal = resolveParam(relatedCol, filters, jobContext.getValues());
                newVal = normalizeFieldName(newVal);
                requestParams.set("SubRepeatPath", subRepeatPath.replace((new StringBuilder()).append("col.").append(relatedCol).toString(), newVal));
            }
        }
    }

    /**
     * The token check comes first, so a missing token is reported even when a target is missing
     * too. targetrequired must equal "true" exactly to make a target mandatory.
     */
    private void checkAccessTokenAndTarget()
        throws AdsConfigException
    {
        String targetRequired = "";
        if(!StringUtils.isEmpty(context.getValue("targetrequired")))
            targetRequired = context.getValue("targetrequired");
        if(StringUtils.isEmpty(GraphApiParams.getOAuthAccessToken(connection)))
            throw ApiErrors.create(ErrorCategory.OAUTH, 196611, "The OAuth Access Token must be specified to perform this operation.");
        if(targetRequired.equals("true") && StringUtils.isEmpty(target))
            throw ApiErrors.create("A target must be specified to perform this operation.");
        else
            return;
    }

    /**
     * Returns an empty map during the nested default-account lookup. Otherwise it splits each key
     * into column and operator, for example "updatedtime[>=]" into "updatedtime" and ">=", and
     * moves the time, id and target filters into request settings.
     */
    private Hashtable<String, String> fetchFilterParams(boolean insightsMode)
        throws AdsConfigException
    {
        Hashtable filters = new Hashtable();
        if(!StringUtils.toBoolean(requestParams.get("gettingDefaultTarget"), false))
        {
            filters = filterTranslator.extractFilters(query.getStatement(), parameters, columns, false);
            String filterKey;
            String filterVal;
            for(Enumeration e = filters.keys(); e.hasMoreElements();)
            {
                filterKey = (String)e.nextElement();
                filterVal = (String)filters.get(filterKey);
                String filterColName = filterKey.substring(0, filterKey.indexOf('['));
                String filterOperator = filterKey.substring(filterKey.indexOf('[') + 1, filterKey.indexOf(']'));
                // A lower bound on any of the four time columns goes to Fromdatetime and an upper
                // bound to ToDateTime. When several such filters exist, the last one read wins,
                // and Hashtable enumeration order is not defined.
                if(filterColName.equals("updatedtime") || filterColName.equals("createdtime") || filterColName.equals("starttime") || filterColName.equals("endtime"))
                {
                    String paramName = "";
                    if(filterOperator.equals(">") || filterOperator.equals(">="))
                        paramName = "Fromdatetime";
                    else
                    if(filterOperator.equals("<") || filterOperator.equals("<="))
                        paramName = "ToDateTime";
                    requestParams.set(paramName, filterVal);
                    // Time filters skip the id and target checks below.
                    continue;
                }
                if(filterColName.equals("id") && filterOperator.equals("="))
                    requestParams.set("ID", filterVal);
                else
                if(filterColName.equals("target") && filterOperator.equals("="))
                    target = filterVal;
            }

            // Fields is built last so that it sees the complete filter map; insightsMode changes
            // how buildFilters assembles it.
            requestParams.set("Fields", filterTranslator.buildFilters(query.getStatement(), columns, filters, context.getValues(), insightsMode));
        }
        return filters;
    }

    /**
     * Adds one aggregate XPath entry to requestParams for each selected column that defines
     * other:aggregatexpath.
     */
    private void addAggregateXPaths()
        throws AdsConfigException
    {
        FieldList tableParams = context.newParams();
        tableParams.set("query:table", query.getStatement().getTableName());
        tableParams.set("connectionobject", connection.get("connectionobject"));
        // Columns with an aggregate xpath are read from the aggregate document
        for(int i = 0; i < columns.size(); i++)
            if(!StringUtils.isEmpty(columns.getProperty(i, "other:aggregatexpath")))
            {
                // The XPath and the column's other:internalcolumnname are set together, so the two
                // lists stay paired by position.
                requestParams.set("RelativeAggregateXPaths#", columns.getProperty(i, "other:aggregatexpath"));
                requestParams.set("RelativeAggregateXPathName#", columns.getProperty(i, "other:internalcolumnname"));
            }

    }

    /**
     * Copies target into Target when it is known. AggregateFormat defaults to "xml", and a
     * connection value is lowercased, so "JSON" becomes "json".
     */
    private void addTargetAndFormat()
        throws AdsConfigException
    {
        if(!StringUtils.isEmpty(target))
            requestParams.set("Target", target);
        String format = "xml";
        if(!StringUtils.isEmpty(connection.get("AggregateFormat")))
            format = connection.get("AggregateFormat").toLowerCase();
        requestParams.set("AggregateFormat", format);
    }

    /**
     * Picks the base handler from operationname, then lets the setter for the RelationType replace
     * it or add parameters. RelationType is compared exactly, and an empty or unknown value falls
     * through to the final check.
     */
    private void dispatchRelation(String pageId, Hashtable<String, String> filters)
        throws AdsConfigException
    {
        String relType = "";
        if(!StringUtils.isEmpty(context.getValue("RelationType")))
            relType = context.getValue("RelationType");
        if(!StringUtils.isEmpty(context.getValue("operationname")) && context.getValue("operationname").equals("facebookSearch"))
            requestHandler = new GraphSearchRequest();
        else
            requestHandler = new FacebookRelationshipHandler();
        if(relType.equals("adaccounts"))
            setAdAccountParams(filters);
        else
        if(relType.equals("authorized_adaccounts"))
            setAuthorizedAdAccountParams(filters);
        else
        if(relType.equals("adcreatives"))
            setAdCreativeParams(filters);
        else
        if(relType.equals("adreportruns"))
            setScheduledReportRunParams(filters);
        else
        if(relType.equals("adreportschedules"))
            setScheduledReportParams(filters);
        else
        if(relType.equals("ads"))
            setAdParams(filters);
        else
        if(relType.equals("adsets"))
            setAdSetParams(filters);
        else
        if(relType.equals("adlabels"))
            setAdLabelParams(filters);
        else
        if(relType.equals("adimages"))
            setAdImageParams(filters);
        else
        if(relType.equals("attachments"))
            setAttachmentParams(filters);
        else
        if(relType.equals("businesses"))
            setBusinessParams(filters);
        else
        if(relType.equals("campaigns"))
            setCampaignParams(filters);
        else
        if(relType.equals("comments"))
            setCommentParams(filters);
        else
        if(relType.equals("customconversions"))
            setCustomConversionParams(filters);
        else
        if(relType.equals("customaudiences"))
            setCustomAudienceParams(filters);
        else
        if(relType.equals("events"))
            setEventParams(filters);
        else
        if(relType.equals("feed"))
            setFeedParams(filters);
        else
        if(relType.equals("inbox"))
            setInboxParams(filters);
        else
        if(relType.equals("insights"))
        {
            // The same insights relation needs two different setups: full report parameters for
            // adinsights tables and prebuilt reports, and a plain relation read for other tables.
            if(query.getStatement().getTableName().toLowerCase().startsWith("adinsights") || insightsMode)
                setInsightsParams(filters);
            else
                setInsightsRelationParams(filters);
        } else
        if(relType.equals("leads"))
            setLeadParams(filters);
        else
        if(relType.equals("likes"))
            setLikeParams(filters);
        else
        if(relType.equals("messages"))
            setMessageParams(filters);
        else
        if(relType.equals("newsfeed"))
            setNewsfeedParams(pageId, filters);
        else
        if(relType.equals("outbox"))
            setOutboxParams(filters);
        else
        if(relType.equals("pages"))
            setPageParams(pageId, filters);
        else
        if(relType.equals("permissions"))
            setPermissionParams();
        else
        if(relType.equals("photos"))
            setPhotoParams(filters);
        else
        if(relType.equals("places"))
            setPlaceParams(filters);
        else
        if(relType.equals("posts"))
            setPostParams(filters);
        else
        if(relType.equals("postsponsortags"))
            setPostSponsorTagParams(filters);
        else
        if(relType.equals("pagelivevideos"))
            setPageLiveVideoParams(filters);
        else
        if(relType.equals("stats"))
            setStatsParams(filters);
        else
        if(relType.equals("ratings"))
            setRatingParams(filters);
        else
        if(relType.equals("users"))
            setUserParams(filters);
        else
        if(relType.equals("video_reels"))
            setVideoReelParams(filters);
        else
        if(requestHandler instanceof FacebookRelationshipHandler && filters.containsKey("id[=]") && !filters.containsKey("target[=]"))
            requestHandler = new GraphSearchRequest();
    }

    /**
     * Writes Limit only when none is set or the new value is no larger than the current one.
     * Example: setLimit("comments", 1000) with no Limit sets "1000"; a later Pagesize of 500
     * lowers it to "500". A zero or negative value is written only for comments and posts.
     */
    private void setLimit(String relType, int defaultMax)
        throws AdsConfigException
    {
        String currLimitStr = requestParams.get("Limit");
        if(StringUtils.isEmpty(currLimitStr) || defaultMax <= StringUtils.toInt(currLimitStr, -1))
            if(relType.equals("comments") && defaultMax <= 1000)
                requestParams.set("Limit", (new StringBuilder()).append("").append(defaultMax).toString());
            else
            if(relType.equals("posts") && defaultMax <= 100)
                requestParams.set("Limit", (new StringBuilder()).append("").append(defaultMax).toString());
            else
            if(defaultMax > 0)
                requestParams.set("Limit", (new StringBuilder()).append("").append(defaultMax).toString());
    }

    /**
     * An id filter reads one account directly. A lowercase target parameter other than "me"
     * switches the relation to owned_ad_accounts.
     */
    private void setAdAccountParams(Hashtable<String, String> filters)
        throws AdsConfigException
    {
        requestParams.set("isMarketingAPI", "true");
        if(filters.containsKey("id[=]"))
            requestHandler = new GraphSearchRequest();
        if(!StringUtils.isEmpty(requestParams.get("target")) && !requestParams.get("target").equals("me"))
            requestParams.set("relationtype", "owned_ad_accounts");
    }

    /**
     * When no target is given, the connection's oauthclientid becomes the target; an error is
     * raised only when both are empty. A business query option, when present, is forwarded as the
     * business parameter.
     */
    private void setAuthorizedAdAccountParams(Hashtable<String, String> filters)
        throws AdsConfigException
    {
        if(StringUtils.isEmpty(target) && StringUtils.isEmpty(connection.get("oauthclientid")))
            throw ApiErrors.create("A target must be specified to perform this operation.", new Object[] {
                "authorizedadaccounts"
            });
        if(StringUtils.isEmpty(target))
        {
            target = connection.get("oauthclientid");
            requestParams.set("target", target);
        }
        String businessid = ParamUtil.getOption(query.getStatement().getOptions(), "business");
        if(!StringUtils.isEmpty(businessid))
            requestParams.set("business", businessid);
        requestParams.set("isMarketingAPI", "true");
    }

    /**
     * Needs an id filter or a target, and caps Limit at 200 as described in setLimit. Equality
     * filters on thumbnailheight or thumbnailwidth become URL parameters named by the column's
     * internalcolumnname property.
     */
    private void setAdCreativeParams(Hashtable<String, String> filters)
        throws AdsConfigException
    {
        requestParams.set("isMarketingAPI", "true");
        if(filters.containsKey("id[=]"))
            requestHandler = new GraphSearchRequest();
        else
        if(StringUtils.isEmpty(target))
            throw ApiErrors.create("Either an Id or a target must be specified to retrieve {0}.", new Object[] {
                "acreatives"
            });
        setLimit("adcreatives", 200);
        String keys[] = {
            "thumbnailheight", "thumbnailwidth"
        };
        String extraParam = "";
        for(int i = 0; i < keys.length; i++)
            if(filters.containsKey((new StringBuilder()).append(keys[i]).append("[=]").toString()))
            {
                ReportColumn col = ParamUtil.findColumn(query.getStatement().getTableName(), keys[i], columns);
                // Adds '&' between parameters, so both filters give "<name1>=100&<name2>=200". An
                // existing ExtraUrlParameters value is appended after them, not replaced.
                extraParam = (new StringBuilder()).append(extraParam).append(StringUtils.isEmpty(extraParam) ? "" : "&").toString();
                extraParam = (new StringBuilder()).append(extraParam).append(col.getProperty("internalcolumnname")).append("=").append(filters.get((new StringBuilder()).append(keys[i]).append("[=]").toString())).toString();
            }

        if(!StringUtils.isEmpty(extraParam))
        {
            if(!StringUtils.isEmpty(requestParams.get("ExtraUrlParameters")))
                extraParam = (new StringBuilder()).append(extraParam).append("&").append(requestParams.get("ExtraUrlParameters")).toString();
            requestParams.set("ExtraUrlParameters", extraParam);
        }
    }

    /**
     * Needs an id filter or a target. Builds ExtraUrlParameters from the date range, the ad set
     * status and the completion flag, joined with '&'; the result replaces any earlier value, even
     * when it is empty.
     */
    private void setAdSetParams(Hashtable<String, String> filters)
        throws AdsConfigException
    {
        if(filters.containsKey("id[=]"))
            requestHandler = new GraphSearchRequest();
        else
        if(StringUtils.isEmpty(target))
            throw ApiErrors.create("Either an Id or a target must be specified to retrieve {0}.", new Object[] {
                "adsets"
            });
        String extraParam = buildDateParams(filters);
        if(filters.containsKey("adsetstatus[=]"))
        {
            if(!StringUtils.isEmpty(extraParam))
                extraParam = (new StringBuilder()).append(extraParam).append("&").toString();
            // A single equality filter gives effective_status=['ACTIVE'], and it takes priority
            // over an IN list.
            extraParam = (new StringBuilder()).append(extraParam).append("effective_status=['").append(filters.get("adsetstatus[=]")).append("']").toString();
        } else
        {
            List possibleValues = filterTranslator.filterValues.get("adsetstatus");
            if(possibleValues != null && !possibleValues.isEmpty())
            {
                if(!StringUtils.isEmpty(extraParam))
                    extraParam = (new StringBuilder()).append(extraParam).append("&").toString();
                extraParam = (new StringBuilder()).append(extraParam).append("effective_status=[").toString();
                // Writes every value except the last with a trailing comma, then closes with the
                // last one, so ["ACTIVE","PAUSED"] gives effective_status=['ACTIVE','PAUSED'], and
                // a one-item list skips the loop.
                for(int i = 0; i < possibleValues.size() - 1; i++)
                    extraParam = (new StringBuilder()).append(extraParam).append("'").append((String)possibleValues.get(i)).append("',").toString();

                extraParam = (new StringBuilder()).append(extraParam).append("'").append((String)possibleValues.get(possibleValues.size() - 1)).append("']").toString();
            }
        }
        if(filters.containsKey("iscompleted[=]"))
        {
            if(!StringUtils.isEmpty(extraParam))
                extraParam = (new StringBuilder()).append(extraParam).append("&").toString();
            extraParam = (new StringBuilder()).append(extraParam).append("is_completed=").append(filters.get("iscompleted[=]")).toString();
        }
        requestParams.set("ExtraUrlParameters", extraParam);
        requestParams.set("isMarketingAPI", "true");
    }

    /**
     * Report runs are read with a scheduled report as the target. An id filter reads one run
     * directly; otherwise a scheduledreportid filter takes priority over the current target, and
     * an error is raised when neither exists.
     */
    private void setScheduledReportRunParams(Hashtable<String, String> filters)
        throws AdsConfigException
    {
        if(filters.containsKey("id[=]"))
            requestHandler = new GraphSearchRequest();
        else
        if(filters.containsKey("scheduledreportid[=]"))
        {
            target = filters.get("scheduledreportid[=]");
            requestParams.set("target", target);
        } else
        if(StringUtils.isEmpty(target))
            throw ApiErrors.create("You must specify a ScheduledReportId to retrieve scheduled report runs.");
        else
            requestParams.set("target", target);
    }

    /**
     * Reads scheduled reports under the current target, or one report directly when an id filter
     * is given.
     */
    private void setScheduledReportParams(Hashtable<String, String> filters)
        throws AdsConfigException
    {
        if(filters.containsKey("id[=]"))
            requestHandler = new GraphSearchRequest();
        else
        if(StringUtils.isEmpty(target))
            throw ApiErrors.create("You must specify an AdAccountId to retrieve scheduled reports.");
        else
            requestParams.set("target", target);
    }

    /**
     * Needs an id filter or a target. Date filters go into ExtraUrlParameters, and a lower bound
     * on updatedtime becomes UpdatedSince; when both > and >= exist, the last one read wins.
     */
    private void setAdParams(Hashtable<String, String> filters)
        throws AdsConfigException
    {
        if(filters.containsKey("id[=]"))
            requestHandler = new GraphSearchRequest();
        else
        if(StringUtils.isEmpty(target))
            throw ApiErrors.create("Either an Id or a target must be specified to retrieve {0}.", new Object[] {
                "ads"
            });
        String extraParam = buildDateParams(filters);
        requestParams.set("ExtraUrlParameters", extraParam);
        Enumeration e = filters.keys();
        do
        {
            if(!e.hasMoreElements())
                break;
            String filterKey = (String)e.nextElement();
            String filterVal = filters.get(filterKey);
            String filterColName = filterKey.substring(0, filterKey.indexOf('['));
            String filterOperator = filterKey.substring(filterKey.indexOf('[') + 1, filterKey.indexOf(']'));
            if(filterColName.equals("updatedtime") && (filterOperator.equals(">") || filterOperator.equals(">=")))
                requestParams.set("UpdatedSince", filterVal);
        } while(true);
        requestParams.set("isMarketingAPI", "true");
    }

    /**
     * Same id-or-target rule and UpdatedSince handling as for ads, without the date range
     * parameters.
     */
    private void setAdLabelParams(Hashtable<String, String> filters)
        throws AdsConfigException
    {
        if(filters.containsKey("id[=]"))
            requestHandler = new GraphSearchRequest();
        else
        if(StringUtils.isEmpty(target))
            throw ApiErrors.create("Either an Id or a target must be specified to retrieve {0}.", new Object[] {
                "adlabels"
            });
        Enumeration e = filters.keys();
        do
        {
            if(!e.hasMoreElements())
                break;
            String filterKey = (String)e.nextElement();
            String filterVal = filters.get(filterKey);
            String filterColName = filterKey.substring(0, filterKey.indexOf('['));
            String filterOperator = filterKey.substring(filterKey.indexOf('[') + 1, filterKey.indexOf(']'));
            if(filterColName.equals("updatedtime") && (filterOperator.equals(">") || filterOperator.equals(">=")))
                requestParams.set("UpdatedSince", filterVal);
        } while(true);
        requestParams.set("isMarketingAPI", "true");
    }

    /**
     * Needs a target. Hashes come from a single equality filter or, failing that, from the
     * translator's list of hash values; each is quoted. Example: "a,b" gives &hashes= followed by
     * the URL-encoded form of ['a','b'].
     */
    private void setAdImageParams(Hashtable<String, String> filters)
        throws AdsConfigException
    {
        if(StringUtils.isEmpty(target))
            throw ApiErrors.create("A target must be specified to perform this operation.");
        requestParams.set("isMarketingAPI", "true");
        StringBuilder hashFilterValues = new StringBuilder();
        if(filters.containsKey("hash[=]"))
        {
            String strHashes[] = StringUtils.splitList(filters.get("hash[=]"), true);
            for(int i = 0; i < strHashes.length; i++)
            {
                String hash = strHashes[i];
                if(hashFilterValues.length() > 0)
                    hashFilterValues.append(",");
                hashFilterValues.append((new StringBuilder()).append("'").append(hash).append("'").toString());
            }

        } else
        {
            List possibleHashValues = filterTranslator.filterValues.get("hash");
            if(possibleHashValues != null && possibleHashValues.size() > 0)
            {
                String hash;
                // The body adds the comma, then the loop's update step appends the quoted hash, so
                // separators only go between values.
                for(Iterator iter = possibleHashValues.iterator(); iter.hasNext(); hashFilterValues.append((new StringBuilder()).append("'").append(hash).append("'").toString()))
                {
                    hash = (String)iter.next();
                    if(hashFilterValues.length() > 0)
                        hashFilterValues.append(",");
                }

            }
        }
        // ExtraUrlParameters is replaced only when at least one hash was found, and the value
        // starts with '&'.
        if(hashFilterValues.length() > 0)
            requestParams.set("ExtraUrlParameters", (new StringBuilder()).append("&hashes=").append(StringUtils.urlEncode((new StringBuilder()).append("[").append(hashFilterValues.toString()).append("]").toString())).toString());
    }

    /**
     * Builds a full insights report request and raises an error when no target is known. It sets
     * the breakdowns, time range or preset, sort and filtering parameters, the status filter, time
     * increment, level and attribution windows, and report options go into extraParams.
     */
    private void setInsightsParams(Hashtable<String, String> filters)
        throws AdsConfigException
    {
        requestParams.set("isMarketingAPI", "true");
        if(!StringUtils.isEmpty(target))
        {
            requestHandler = new BreakdownRequestHandler();
            Hashtable breakdownMap = filterTranslator.collectBreakdowns(query.getStatement(), columns);
            List breakdownsList = (List)breakdownMap.get("breakdowns");
            List actionBreaksList = (List)breakdownMap.get("action_breakdowns");
            String breakdownsStr = "";
            String actionBreaksStr = "";
            List validList = new ArrayList();
            if(breakdownsList != null)
            {
                String str;
                // The update step runs after the body, so each breakdown is validated and then
                // joined: ["age","gender"] gives "age,gender". Action breakdowns below are joined
                // the same way.
                for(Iterator iter = breakdownsList.iterator(); iter.hasNext(); breakdownsStr = (new StringBuilder()).append(breakdownsStr).append(breakdownsStr.length() > 0 ? (new StringBuilder()).append(",").append(str).toString() : str).toString())
                {
                    str = (String)iter.next();
                    validList.add(str);
                }

            }
            if(actionBreaksList != null)
            {
                String str;
                for(Iterator iter = actionBreaksList.iterator(); iter.hasNext(); actionBreaksStr = (new StringBuilder()).append(actionBreaksStr).append(actionBreaksStr.length() > 0 ? (new StringBuilder()).append(",").append(str).toString() : str).toString())
                {
                    str = (String)iter.next();
                    validList.add(str);
                }

            }
            // Breakdowns and action breakdowns are validated together as one list.
            validateBreakdowns(validList);
            addOptionParams(filters);
            String dateStart = "";
            String dateEnd = "";
            // The start date comes from a datestart lower bound. The end date comes from dateend,
            // or from datestop when dateend is absent, with strict bounds checked before inclusive
            // ones.
            if(filters.containsKey("datestart[>]"))
                dateStart = filters.get("datestart[>]");
            else
            if(filters.containsKey("datestart[>=]"))
                dateStart = filters.get("datestart[>=]");
            if(filters.containsKey("dateend[<]"))
                dateEnd = filters.get("dateend[<]");
            else
            if(filters.containsKey("dateend[<=]"))
                dateEnd = filters.get("dateend[<=]");
            else
            if(filters.containsKey("datestop[<]"))
                dateEnd = filters.get("datestop[<]");
            else
            if(filters.containsKey("datestop[<=]"))
                dateEnd = filters.get("datestop[<=]");
            // A start date produces a TimeInterval with since and until in yyyy-MM-dd format,
            // using the current time when no end date is given, and clears DatePreset so the two
            // are never sent together. Without a start date, a datepreset filter is used instead.
            if(!StringUtils.isEmpty(dateStart))
            {
                DateTimeValue dateS = DateTimeValue.parse(dateStart, false, true);
                DateTimeValue dateE = null;
                if(!StringUtils.isEmpty(dateEnd))
                    dateE = DateTimeValue.parse(dateEnd, false, true);
                else
                    dateE = DateTimeValue.now();
                String timeInterval = (new StringBuilder()).append("{'since':'").append(dateS.format("yyyy-MM-dd")).append("', 'until':'").append(dateE.format("yyyy-MM-dd")).append("'}").toString();
                requestParams.set("TimeInterval", timeInterval);
                requestParams.set("DatePreset", (String) null);
            } else
            if(filters.containsKey("datepreset[=]"))
                requestParams.set("DatePreset", filters.get("datepreset[=]"));
            // Sort and filtering parameters are joined with no separator of their own.
            // default_summary is added after an '&' only when something precedes it, and an
            // unreadable value gives "false".
            String extraParam = (new StringBuilder()).append("").append(filterTranslator.buildSortParam(query.getStatement(), columns)).toString();
            extraParam = (new StringBuilder()).append(extraParam).append(filterTranslator.buildFilteringParam(query.getStatement(), parameters, columns)).toString();
            if(filters.containsKey("defaultsummary[=]"))
            {
                String prefix = "";
                if(StringUtils.isEmpty(extraParam))
                    prefix = "";
                else
                    prefix = (new StringBuilder()).append(extraParam).append("&").toString();
                extraParam = (new StringBuilder()).append(prefix).append("default_summary").append("=").append(StringUtils.parseBoolean(filters.get("defaultsummary[=]"), false) ? "true" : "false").toString();
            }
            String effectiveStatusFilterValues = "";
            StringBuilder statusBuilder = new StringBuilder();
            // Statuses are uppercased and quoted, so the filter 'active' gives Filter
            // [{'field':'ad.effective_status','operator':'IN','value':['ACTIVE']}]. An equality
            // filter takes priority over the translator's value list.
            if(filters.containsKey("adeffectivestatus[=]"))
            {
                String strStatus[] = StringUtils.splitList(filters.get("adeffectivestatus[=]"), true);
                for(int k = 0; k < strStatus.length; k++)
                {
                    String status = strStatus[k];
                    if(statusBuilder.length() > 0)
                        statusBuilder.append(",");
                    statusBuilder.append((new StringBuilder()).append("'").append(status.toUpperCase()).append("'").toString());
                }

            } else
            {
                List possibleStatusValues = filterTranslator.filterValues.get("adeffectivestatus");
                if(possibleStatusValues != null && possibleStatusValues.size() > 0)
                {
                    String status;
                    // As with hashes, the body adds the comma and the loop's update step appends
                    // the value.
                    for(Iterator iter = possibleStatusValues.iterator(); iter.hasNext(); statusBuilder.append((new StringBuilder()).append("'").append(status.toUpperCase()).append("'").toString()))
                    {
                        status = (String)iter.next();
                        if(statusBuilder.length() > 0)
                            statusBuilder.append(",");
                    }

                }
            }
            if(statusBuilder.length() > 0)
            {
                effectiveStatusFilterValues = (new StringBuilder()).append("[{'field':'ad.effective_status','operator':'IN','value':[").append(statusBuilder.toString()).append("]}]").toString();
                requestParams.set("Filter", effectiveStatusFilterValues);
            }
            // Breakdown parameters are set only when they are not empty, so values already in
            // requestParams are kept otherwise.
            if(!StringUtils.isEmpty(actionBreaksStr))
                requestParams.set("ActionBreakdowns", actionBreaksStr);
            if(!StringUtils.isEmpty(breakdownsStr))
                requestParams.set("Breakdowns", breakdownsStr);
            requestParams.set("ExtraUrlParameters", extraParam);
            if(filters.containsKey("timeincrement[=]"))
                requestParams.set("TimeIncrement", filters.get("timeincrement[=]"));
            if(filters.containsKey("level[=]"))
                requestParams.set("Level", filters.get("level[=]"));
            // An explicit actionattributionwindows filter wins. Otherwise the windows are taken
            // from the selected Action columns in select order, without repeats: selecting
            // Action7dClick and then Action1dView gives "7d_click,1d_view".
            String actionattributionwindows = filters.get("actionattributionwindows[=]");
            if(StringUtils.isEmpty(actionattributionwindows))
            {
                // Derive the attribution windows from the selected action columns
                StringBuilder sb = new StringBuilder();
                for(Expression le : query.getSelect().getColumns())
                {
                    String str = le.getName();
                    if(StringUtils.equalsIgnoreCase("Action1dClick", str) && sb.indexOf("1d_click") == -1)
                        sb.append(sb.length() == 0 ? "" : ",").append("1d_click");
                    else
                    if(StringUtils.equalsIgnoreCase("Action1dView", str) && sb.indexOf("1d_view") == -1)
                        sb.append(sb.length() == 0 ? "" : ",").append("1d_view");
                    else
                    if(StringUtils.equalsIgnoreCase("Action7dClick", str) && sb.indexOf("7d_click") == -1)
                        sb.append(sb.length() == 0 ? "" : ",").append("7d_click");
                    else
                    if(StringUtils.equalsIgnoreCase("Action7dView", str) && sb.indexOf("7d_view") == -1)
                        sb.append(sb.length() == 0 ? "" : ",").append("7d_view");
                    else
                    if(StringUtils.equalsIgnoreCase("Action28dClick", str) && sb.indexOf("28d_click") == -1)
                        sb.append(sb.length() == 0 ? "" : ",").append("28d_click");
                    else
                    if(StringUtils.equalsIgnoreCase("Action28dView", str) && sb.indexOf("28d_view") == -1)
                        sb.append(sb.length() == 0 ? "" : ",").append("28d_view");
                }

                actionattributionwindows = sb.toString();
            }
            if(!StringUtils.isEmpty(actionattributionwindows))
                requestParams.set("ActionAttributionWindows", actionattributionwindows);
        } else
        {
            throw ApiErrors.create("A target must be specified to perform this operation.", new Object[] {
                "reportstats"
            });
        }
    }

    /**
     * Returns one URL parameter for the shared date filters: time_range with URL-encoded since and
     * until values in yyyy-MM-dd format, otherwise date_preset with the raw preset value, or ""
     * when neither exists. Only dateend bounds end the range here, and the end defaults to now.
     */
    private String buildDateParams(Hashtable<String, String> filters)
        throws AdsConfigException
    {
        String dateStart = "";
        String dateEnd = "";
        if(filters.containsKey("datestart[>]"))
            dateStart = filters.get("datestart[>]");
        else
        if(filters.containsKey("datestart[>=]"))
            dateStart = filters.get("datestart[>=]");
        if(filters.containsKey("dateend[<]"))
            dateEnd = filters.get("dateend[<]");
        else
        if(filters.containsKey("dateend[<=]"))
            dateEnd = filters.get("dateend[<=]");
        if(!StringUtils.isEmpty(dateStart))
        {
            DateTimeValue dateS = DateTimeValue.parse(dateStart, false, true);
            DateTimeValue dateE = null;
            if(!StringUtils.isEmpty(dateEnd))
                dateE = DateTimeValue.parse(dateEnd, false, true);
            else
                dateE = DateTimeValue.now();
            String timeRange = (new StringBuilder()).append("{'since':'").append(dateS.format("yyyy-MM-dd")).append("','until':'").append(dateE.format("yyyy-MM-dd")).append("'}").toString();
            return (new StringBuilder()).append("time_range=").append(StringUtils.urlEncode(timeRange)).toString();
        }
        if(filters.containsKey("datepreset[=]"))
            return (new StringBuilder()).append("date_preset=").append(filters.get("datepreset[=]")).toString();
        else
            return "";
    }

    /**
     * Fills extraParams for each name in reportOptionNames. An equality filter such as "level[=]"
     * wins. Otherwise an existing request value is copied only when the translator collected no
     * value list for that option, so a list of values keeps it out.
     */
    private void addOptionParams(Hashtable<String, String> filters)
        throws AdsConfigException
    {
        for(int idx = 0; idx < reportOptionNames.length; idx++)
        {
            String option = reportOptionNames[idx];
            String reqVal = requestParams.get(option);
            String lookup = (new StringBuilder()).append(option).append("[=]").toString();
            if(filters.containsKey(lookup))
            {
                extraParams.put(option, filters.get(lookup));
                continue;
            }
            if(StringUtils.isEmpty(reqVal))
                continue;
            List filterValues = filterTranslator.filterValues.get(option);
            if(filterValues == null || filterValues.size() == 0)
                extraParams.put(option, reqVal);
        }

    }

    /**
     * Clears Target, so businesses are not read under an ad account target.
     */
    private void setBusinessParams(Hashtable<String, String> filters)
        throws AdsConfigException
    {
        requestParams.set("isMarketingAPI", "true");
        requestParams.set("Target", (String) null);
        if(filters.containsKey("id[=]"))
            requestHandler = new GraphSearchRequest();
    }

    /**
     * Same rules as for ad sets, using the effectivestatus column: an id filter or a target is
     * needed, and the date range, status and completion parameters are joined with '&' into
     * ExtraUrlParameters.
     */
    private void setCampaignParams(Hashtable<String, String> filters)
        throws AdsConfigException
    {
        requestParams.set("isMarketingAPI", "true");
        if(filters.containsKey("id[=]"))
            requestHandler = new GraphSearchRequest();
        else
        if(StringUtils.isEmpty(target))
            throw ApiErrors.create("Either an Id or a target must be specified to retrieve {0}.", new Object[] {
                "campaigns"
            });
        String extraParam = buildDateParams(filters);
        if(filters.containsKey("effectivestatus[=]"))
        {
            if(!StringUtils.isEmpty(extraParam))
                extraParam = (new StringBuilder()).append(extraParam).append("&").toString();
            extraParam = (new StringBuilder()).append(extraParam).append("effective_status=['").append(filters.get("effectivestatus[=]")).append("']").toString();
        } else
        {
            List possibleValues = filterTranslator.filterValues.get("effectivestatus");
            if(possibleValues != null && !possibleValues.isEmpty())
            {
                if(!StringUtils.isEmpty(extraParam))
                    extraParam = (new StringBuilder()).append(extraParam).append("&").toString();
                extraParam = (new StringBuilder()).append(extraParam).append("effective_status=[").toString();
                // Joins the values as in ad sets: every value but the last gets a trailing comma,
                // and the last one closes the list.
                for(int i = 0; i < possibleValues.size() - 1; i++)
                    extraParam = (new StringBuilder()).append(extraParam).append("'").append((String)possibleValues.get(i)).append("',").toString();

                extraParam = (new StringBuilder()).append(extraParam).append("'").append((String)possibleValues.get(possibleValues.size() - 1)).append("']").toString();
            }
        }
        if(filters.containsKey("iscompleted[=]"))
        {
            if(!StringUtils.isEmpty(extraParam))
                extraParam = (new StringBuilder()).append(extraParam).append("&").toString();
            extraParam = (new StringBuilder()).append(extraParam).append("is_completed=").append(filters.get("iscompleted[=]")).toString();
        }
        requestParams.set("ExtraUrlParameters", extraParam);
    }

    /**
     * Needs an id filter or a target, then caps Limit at 1000 under the rules of setLimit.
     */
    private void setCommentParams(Hashtable<String, String> filters)
        throws AdsConfigException
    {
        if(filters.containsKey("id[=]"))
            requestHandler = new GraphSearchRequest();
        else
        if(StringUtils.isEmpty(target))
            throw ApiErrors.create("Either an Id or a target must be specified to retrieve {0}.", new Object[] {
                "comments"
            });
        setLimit("comments", 1000);
    }

    private void setCustomConversionParams(Hashtable<String, String> filters)
        throws AdsConfigException
    {
        if(filters.containsKey("id[=]"))
            requestHandler = new GraphSearchRequest();
    }

    private void setCustomAudienceParams(Hashtable<String, String> filters)
        throws AdsConfigException
    {
        if(filters.containsKey("id[=]"))
            requestHandler = new GraphSearchRequest();
    }

    /**
     * An id filter reads one event. Without a target, an access token is required and the events
     * of "me" are read.
     */
    private void setEventParams(Hashtable<String, String> filters)
        throws AdsConfigException
    {
        if(filters.containsKey("id[=]"))
            requestHandler = new GraphSearchRequest();
        else
        if(StringUtils.isEmpty(target))
        {
            if(StringUtils.isEmpty(GraphApiParams.getOAuthAccessToken(connection)))
                throw ApiErrors.create("Either an Id, or Target must be specified or an access token must be set in the connection string to retrieve {0}.", new Object[] {
                    "events"
                });
            requestParams.set("Target", "me");
        }
    }

    /**
     * Without a target, an access token is required and the feed of "me" is read. The likes
     * summary field is then dropped from fields: "id, message, likes.summary(true).limit(5)"
     * becomes "id, message", with entries rejoined by ", ".
     */
    private void setFeedParams(Hashtable<String, String> filters)
        throws AdsConfigException
    {
        if(StringUtils.isEmpty(target))
        {
            if(StringUtils.isEmpty(GraphApiParams.getOAuthAccessToken(connection)))
                throw ApiErrors.create(ErrorCategory.DATA_SOURCE, 196611, "Either a target must be specified or an access token must be set in the connection string to retrieve {0}.");
            if(StringUtils.isEmpty(target))
            {
                String fields = requestParams.get("fields");
                if(fields.contains("likes.summary(true).limit(5)"))
                {
                    String fieldArr[] = StringUtils.splitList(fields, true);
                    int i = 0;
                    StringBuilder sbFields = new StringBuilder();
                    for(int j = fieldArr.length; i < j; i++)
                    {
                        String fld = fieldArr[i];
                        if(!fld.equals("likes.summary(true).limit(5)"))
                            sbFields.append(sbFields.length() > 0 ? ", " : "").append(fld);
                    }

                    requestParams.set("fields", sbFields.toString());
                }
            }
            requestParams.set("Target", "me");
        }
    }

    private void setInboxParams(Hashtable<String, String> filters)
        throws AdsConfigException
    {
        if(filters.containsKey("id[=]"))
            requestHandler = new GraphSearchRequest();
    }

    /**
     * For insights on tables that are not insights tables: an id filter uses
     * InsightsRequestHandler, and otherwise a target is required.
     */
    private void setInsightsRelationParams(Hashtable<String, String> filters)
        throws AdsConfigException
    {
        requestParams.set("isMarketingAPI", "true");
        if(filters.containsKey("id[=]"))
            requestHandler = new InsightsRequestHandler();
        else
        if(StringUtils.isEmpty(target))
            throw ApiErrors.create("Either an Id or a target must be specified to retrieve {0}.", new Object[] {
                "insights"
            });
    }

    /**
     * Needs an id filter or a target. Extracts the filters again from the statement, then turns
     * createdtime bounds into Unix times: a lower bound gives &start_time=<seconds> and an upper
     * bound gives &end_time=<seconds>, each starting with '&'.
     */
    private void setLeadParams(Hashtable<String, String> filters)
        throws AdsConfigException
    {
        requestParams.set("isMarketingAPI", "true");
        if(filters.containsKey("id[=]"))
            requestHandler = new GraphSearchRequest();
        else
        if(StringUtils.isEmpty(target))
            throw ApiErrors.create("Either an Id or a target must be specified to retrieve {0}.", new Object[] {
                "leads"
            });
        String extraParam = "";
        Hashtable lookups = filterTranslator.extractFilters(query.getStatement(), parameters, columns, false);
        Enumeration e = lookups.keys();
        do
        {
            if(!e.hasMoreElements())
                break;
            String filterKey = (String)e.nextElement();
            String filterVal = (String)lookups.get(filterKey);
            String filterColName = filterKey.substring(0, filterKey.indexOf('['));
            String filterOperator = filterKey.substring(filterKey.indexOf('[') + 1, filterKey.indexOf(']'));
            // The column name is compared ignoring case here, unlike the other setters.
            if(filterColName.equalsIgnoreCase("createdtime"))
            {
                if(filterOperator.equals(">") || filterOperator.equals(">="))
                    extraParam = (new StringBuilder()).append(extraParam).append("&start_time=").append(StringUtils.toDate(filterVal, (DateTimeValue) null).toUnixTime()).toString();
                if(filterOperator.equals("<") || filterOperator.equals("<="))
                    extraParam = (new StringBuilder()).append(extraParam).append("&end_time=").append(StringUtils.toDate(filterVal, (DateTimeValue) null).toUnixTime()).toString();
            }
        } while(true);
        requestParams.set("ExtraUrlParameters", extraParam);
    }

    /**
     * Without a target, an access token is required and the likes of "me" are read.
     */
    private void setLikeParams(Hashtable<String, String> filters)
        throws AdsConfigException
    {
        if(StringUtils.isEmpty(target))
        {
            if(StringUtils.isEmpty(GraphApiParams.getOAuthAccessToken(connection)))
                throw ApiErrors.create(ErrorCategory.DATA_SOURCE, 196611, "Either a target must be specified or an access token must be set in the connection string to retrieve {0}.");
            requestParams.set("Target", "me");
        }
    }

    private void setMessageParams(Hashtable<String, String> filters)
        throws AdsConfigException
    {
        if(filters.containsKey("id[=]"))
            requestHandler = new GraphSearchRequest();
        else
        if(StringUtils.isEmpty(target))
            throw ApiErrors.create("Either an Id or a target must be specified to retrieve {0}.", new Object[] {
                "messages"
            });
    }

    /**
     * When the connection authenticates as a page, the newsfeed is read as that page's feed
     * relation.
     */
    private void setNewsfeedParams(String pageId, Hashtable<String, String> filters)
        throws AdsConfigException
    {
        if(!StringUtils.isEmpty(pageId))
            requestParams.set("RelationType", "feed");
    }

    private void setOutboxParams(Hashtable<String, String> filters)
        throws AdsConfigException
    {
        if(filters.containsKey("id[=]"))
            requestHandler = new GraphSearchRequest();
    }

    /**
     * Checks are made in order: a parentid filter without an id reads the global brand children of
     * that parent; an id filter reads that page; an authenticated page id fills an empty ID;
     * otherwise, with no target, the user's accounts relation lists the pages.
     */
    private void setPageParams(String pageId, Hashtable<String, String> filters)
        throws AdsConfigException
    {
        if(filters.containsKey("parentid[=]") && !filters.containsKey("id[=]"))
        {
            requestParams.set("Target", filters.get("parentid[=]"));
            requestParams.set("RelationType", "global_brand_children");
            requestHandler = new FacebookRelationshipHandler();
        } else
        if(filters.containsKey("id[=]"))
            requestParams.set("ID", filters.get("id[=]"));
        else
        if(StringUtils.isEmpty(requestParams.get("ID")) && !StringUtils.isEmpty(pageId))
            requestParams.set("ID", pageId);
        else
        if(!filters.containsKey("target[=]") && StringUtils.isEmpty(target))
        {
            requestParams.set("RelationType", "accounts");
            requestHandler = new FacebookRelationshipHandler();
        }
    }

    /**
     * Clears Target, so permissions are not read under an ad account target.
     */
    private void setPermissionParams()
        throws AdsConfigException
    {
        requestParams.set("Target", (String) null);
    }

    /**
     * With a target, reads that target's photos; without one, reads the uploaded photos under the
     * photos/uploaded relation.
     */
    private void setPhotoParams(Hashtable<String, String> filters)
        throws AdsConfigException
    {
        requestHandler = new FacebookRelationshipHandler();
        if(!StringUtils.isEmpty(target))
        {
            requestParams.set("Target", target);
            requestParams.set("RelationType", "photos");
        } else
        {
            requestParams.set("RelationType", "photos/uploaded");
        }
    }

    private void setPlaceParams(Hashtable<String, String> filters)
        throws AdsConfigException
    {
        if(filters.containsKey("id[=]"))
            requestParams.set("ID", filters.get("id[=]"));
    }

    private void setStatsParams(Hashtable<String, String> filters)
        throws AdsConfigException
    {
        if(filters.containsKey("id[=]"))
            requestHandler = new GraphSearchRequest();
        else
        if(StringUtils.isEmpty(target))
            throw ApiErrors.create("Either an Id or a target must be specified to retrieve {0}.", new Object[] {
                "stats"
            });
    }

    /**
     * Attachments are read only under a target, and an error is raised when none is known.
     */
    private void setAttachmentParams(Hashtable<String, String> filters)
        throws AdsConfigException
    {
        if(!StringUtils.isEmpty(target))
            return;
        else
            throw ApiErrors.create("A target must be specified to perform this operation.");
    }

    /**
     * An id filter reads one video reel directly; otherwise a target is required.
     */
    private void setVideoReelParams(Hashtable<String, String> filters)
        throws AdsConfigException
    {
        if(filters.containsKey("id[=]"))
            requestHandler = new GraphSearchRequest();
        else if(StringUtils.isEmpty(target))
        {
            throw ApiErrors.create("Either an Id, or Target must be specified or an access token must be set in the connection string to retrieve {0}.", new Object[] {
                "groups"
            });
        }
    }

    /**
     * An id filter reads one post, and the "attachment" entry is dropped from fields. Without a
     * target, an access token is required and "me" becomes Target, using published_posts when
     * authenticated as a page. Limit is capped at 100 in every case.
     */
    private void setPostParams(Hashtable<String, String> filters)
        throws AdsConfigException
    {
        if(filters.containsKey("id[=]"))
        {
            requestHandler = new GraphSearchRequest();
            String fields = requestParams.get("fields");
            if(fields.contains("attachment"))
            {
                String fieldArr[] = StringUtils.splitList(fields, true);
                int i = 0;
                StringBuilder sbFields = new StringBuilder();
                for(int j = fieldArr.length; i < j; i++)
                {
                    String fld = fieldArr[i];
                    if(!fld.equals("attachment"))
                        sbFields.append(sbFields.length() > 0 ? ", " : "").append(fld);
                }

                requestParams.set("fields", sbFields.toString());
            }
        } else
        {
            if(StringUtils.isEmpty(target))
            {
                if(StringUtils.isEmpty(GraphApiParams.getOAuthAccessToken(connection)))
                    throw ApiErrors.create("Either an Id, or Target must be specified or an access token must be set in the connection string to retrieve {0}.", new Object[] {
                        "users"
                    });
                requestParams.set("Target", "me");
                if(!StringUtils.isEmpty(connection.get("AuthenticateAsPage")))
                    requestParams.set("RelationType", "published_posts");
            }
            // target itself stays empty after Target is set to "me", so this check also covers the
            // default case. The likes summary field is removed only for the user's own posts.
            if(StringUtils.isEmpty(target) || target.equals("me"))
            {
                String fields = requestParams.get("fields");
                if(fields.contains("likes.summary(true).limit(5)"))
                {
                    String fieldArr[] = StringUtils.splitList(fields, true);
                    int i = 0;
                    StringBuilder sbFields = new StringBuilder();
                    for(int j = fieldArr.length; i < j; i++)
                    {
                        String fld = fieldArr[i];
                        if(!fld.equals("likes.summary(true).limit(5)"))
                            sbFields.append(sbFields.length() > 0 ? ", " : "").append(fld);
                    }

                    requestParams.set("fields", sbFields.toString());
                }
            }
        }
        setLimit("posts", 100);
    }

    /**
     * Target comes straight from the target filter and is null when that filter is absent.
     */
    private void setPageLiveVideoParams(Hashtable<String, String> filters)
        throws AdsConfigException
    {
        requestParams.set("Target", filters.get("target[=]"));
        requestHandler = new FacebookRelationshipHandler();
    }

    private void setPostSponsorTagParams(Hashtable<String, String> filters)
        throws AdsConfigException
    {
        requestParams.set("Target", filters.get("target[=]"));
        requestHandler = new FacebookRelationshipHandler();
    }

    /**
     * Ratings need an explicit target filter; a target taken from the account or connection is not
     * enough.
     */
    private void setRatingParams(Hashtable<String, String> filters)
        throws AdsConfigException
    {
        if(filters.containsKey("target[=]"))
            requestHandler = new FacebookRelationshipHandler();
        else
            throw ApiErrors.create("A target must be specified to perform this operation.", new Object[] {
                "ratings"
            });
    }

    /**
     * Without an id filter, the current user is read through ID "me".
     */
    private void setUserParams(Hashtable<String, String> filters)
        throws AdsConfigException
    {
        if(!filters.containsKey("id[=]"))
            requestParams.set("ID", "me");
    }

    /**
     * Appends each parameter list handed back during execution to results.
     */
    @Override
    public void addRequest(FieldList params)
        throws AdsConfigException
    {
        results.add(params);
    }

    /**
     * Lowercase table names that trigger the default ad account lookup in execute when no target
     * is given.
     */
    protected static final String relationTypes[] = {
        "adcreatives", "adinsights", "adinsightsactions", "adlabels", "ads", "adsets", "authorizedadaccounts", "campaigns", "leadvalues", "adimages"
    };
    /**
     * Report options that addOptionParams copies into extraParams, each looked up as "<name>[=]"
     * in the filters.
     */
    protected static final String reportOptionNames[] = {
        "datepreset", "timeincrement", "level", "actionattributionwindows", "actioncollection", "useasync", "defaultsummary"
    };

}
