/*
 * Builds, runs and parses a paged JSON request for one relationship of an API object. buildRequest
 * first picks the repeat, sub-repeat and static JSON paths from the RelationType attribute and the
 * optional StaticXPath and SubRepeatPath lists. It then uses the URL attribute if one is given.
 * Otherwise buildRelationUrl composes the URL from the API base, the Target (default "me") and the
 * query attributes. The connection values are loaded into the parameter list before the request
 * runs with opname GetRelationship.
 */
package BrateVia;

public class FacebookRelationshipHandler
	extends JsonPagedDataHandler
	implements Executable {

	@Override
	public void buildRequest(JobContext context)
		throws AdsConfigException {
		this.context = context;
		FieldList urlParam = context.getParameters();


		urlParam.load(context.getConnection());

		
		//Get Relation Type
		String relationType = StringUtil.defaultIfNull(context.getAttribute("RelationType"), "");

		// Relation types are checked in order, and ItemXPath applies only when none of stats,
		// conversions or leads matches; for example "leads" repeats over /json/data and descends
		// into /field_data.
		if (relationType.equals("stats")) {
			setRepeatPath("/json");
		}  else if (relationType.equals("conversions")) {
			setRepeatPath("/json/values");
			addSubRepeatPath("/conversions");
			addStaticPath("/json/values/start_time", "start_time");
			addStaticPath("/json/values/end_time", "end_time");
		} else if (relationType.equals("leads")) {
			setRepeatPath("/json/data");
			addSubRepeatPath("/field_data");
		} else if (!StringUtil.isNullOrEmpty(context.getAttribute("ItemXPath"))) {
			setRepeatPath(context.getAttribute("ItemXPath"));
		} else {
			setRepeatPath("/json/data");
		}

		// StaticXPath and StaticName are paired by index, so the static path at index i is named
		// by the StaticName value at index i.
		if (context.getCount("StaticXPath") > 0) {
			for (int i = 0; i < context.getCount("StaticXPath"); i++) {
				addStaticPath(context.getValueAt("StaticXPath", i), context.getValueAt("StaticName",i));
			}
		}

		// Configured sub-repeat paths are ignored for "accounts" and otherwise added after any
		// path set above, so conversions keeps /conversions first.
		if (context.getCount("SubRepeatPath")> 0 && !relationType.equals("accounts")) {
			int count = context.getCount("SubRepeatPath");
			for (int i = 0; i < count; i++) {
				addSubRepeatPath(context.getValueAt("SubRepeatPath", i));
			}
		}
		String url = context.getAttribute("URL");
		// An explicit URL attribute bypasses buildRelationUrl, so Limit, dates, Fields and the
		// other query attributes are not added to it.
		if (StringUtil.isNullOrEmpty(url)) {
			String baseURL;
			if(!StringUtil.isNullOrEmpty(context.getAttribute("Target"))){
				baseURL = getApiBase(context.getConnection()) + context.getAttribute("Target");
			}else {
				baseURL = getApiBase(context.getConnection()) + "me"; }
			url =  buildRelationUrl(context,baseURL);
		}

		urlParam.set("opname", "GetRelationship");
		parseResponse(context, executeRequest(urlParam, url));
	}

	public String buildRelationUrl(JobContext context,String baseURL) throws AdsConfigException{ 
		
		String relationType = StringUtil.defaultIfNull(context.getAttribute("RelationType"), "");
		// Some relation type names are mapped to path segments, e.g. "videosuploaded" yields
		// baseURL + "/videos/uploaded".
		if (relationType.equals("videosuploaded")) {
			relationType = "videos/uploaded";
		} else if (relationType.equals("postsponsortags")) {
			relationType = "sponsor_tags";
		} else if (relationType.equals("pagelivevideos")) {
			relationType = "live_videos";
		}
		// build & format URL string
		UrlBuilder ub ;
		if (!StringUtil.isNullOrEmpty(relationType)) {
			ub = new UrlBuilder(baseURL +"/"+relationType);
		} else {
			ub = new UrlBuilder(baseURL);
		}
		
		//set the limit parameter , by default sends 50
		int lim = 50;
		if (!StringUtil.isNullOrEmpty(context.getAttribute("Limit"))) {
			try {
				lim = Integer.parseInt(context.getAttribute("Limit"));
			} catch (Exception e) {
			}
		}
		if (lim >= 0) {
			ub.addParameter("limit",  lim + "");
		} else {  ub.addParameter("limit", "50");
		}
		
		//set the since parameter 
		if (!StringUtil.isNullOrEmpty(context.getAttribute("Fromdatetime"))) {
			ub.addParameter("since",   formatDate(context.getAttribute("Fromdatetime")));}
		
		//set the Until parameter
		if (!StringUtil.isNullOrEmpty(context.getAttribute("ToDateTime"))) {
			// When "video_insights" appears in the URL built so far, ToDateTime is sent as "from"
			// instead of "until".
			if(ub.toString().indexOf("video_insights") ==-1 ){
			ub.addParameter("until",   formatDate(context.getAttribute("ToDateTime")));}
			
			else {
			ub.addParameter("from",   formatDate(context.getAttribute("ToDateTime")));}
		}
		
		if (!StringUtil.isNullOrEmpty(context.getAttribute("UpdatedSince"))) {
			ub.addParameter("updated_since",   formatDate(context.getAttribute("UpdatedSince")));}
		if (!StringUtil.isNullOrEmpty(context.getAttribute("Offset"))) {
			// Offset is passed through formatDate like the date attributes.
			ub.addParameter("offset",   formatDate(context.getAttribute("Offset")));}
		//Fields parameter
		if (!StringUtil.isNullOrEmpty(context.getAttribute("Fields"))) {
			ub.addParameter("fields",  context.getAttribute("Fields"));}
		//Summary parameter
		if (!StringUtil.isNullOrEmpty(context.getAttribute("Summary"))) {
			ub.addParameter("summary",  context.getAttribute("Summary"));}
		if (!StringUtil.isNullOrEmpty(context.getAttribute("business"))) {
			ub.addParameter("business",  context.getAttribute("business"));}
		
		String url = ub.toString();
		
		// Extra parameters are appended raw to the built URL, with an "&" added when it is
		// missing, so "a=1" becomes "...&a=1".
		if (!StringUtil.isNullOrEmpty(context.getAttribute("ExtraUrlParameters"))) {
			if (!((String) context.getAttribute("ExtraUrlParameters")).startsWith("&"))
				url += "&";
			url += context.getAttribute("ExtraUrlParameters");
		} 

		return url;
	}



	@Override
	public String configureSensitiveAttributes() {
		return "";
	}
}
