/*
 * Looks up a per-account access token for the current query and writes it into the api field list
 * as "AccessToken". The target comes from the query's columns (insert/update), then its condition
 * (update/delete/select), then the "Target" setting, and finally the id value. It is matched first
 * by lowercased username, then by id. Tokens come from a paged "accounts" fetch on "me", kept in
 * two tables that are refetched once the cache turns old.
 */
package BrateVia;

import java.util.Date;
import java.util.Hashtable;

public class AccessTokenInjector implements Clearable{

	/**
	 * Expiry in minutes since the epoch; 0 means never fetched, which cacheState reports as "old".
	 */
	private long cacheExpiry = 0;
	private Hashtable <String, String>tokensByUser = new Hashtable<String, String>();  //<To.lower, token>
	private Hashtable <String, String>tokensById = new Hashtable<String, String>();  //<ID, token>
	
	public void injectAccessToken(JobContext context, FieldList api) throws AdsConfigException{	  
		String target = null;
		String idField = null;
		
		QueryStatement query = (QueryStatement)context.getObject("query");
		if(query != null && (query.getKind() == QueryKind.UPDATE || query.getKind() == QueryKind.INSERT)){
			target = ParamUtil.findValue(query.getDefinition().getColumns(), "target");  //Guess the Target
			if(StringUtils.isNullOrEmpty(target))
				idField = ParamUtil.findValue(query.getDefinition().getColumns(), "id");
		}

		if(query != null && StringUtils.isNullOrEmpty(target) && (query.getKind() == QueryKind.UPDATE || query.getKind() == QueryKind.DELETE || query.getKind() == QueryKind.SELECT)){
			target = ParamUtil.findValue(query.getDefinition().getCondition(), "target");  //Guess the Target
			if(StringUtils.isNullOrEmpty(target))
				idField = ParamUtil.findValue(query.getDefinition().getCondition(), "id");
		}
		//If unable to guess it above, use the "Target" setting
		if(query != null && StringUtils.isNullOrEmpty(target))
			target = api.getValue("Target");
	    
		// Runs after the target is resolved because the refresh temporarily overwrites "Target";
		// it restores it before returning.
		refreshTokens(context, api);
		
		if(StringUtils.isNullOrEmpty(target))
			target = idField;
		if(!StringUtils.isNullOrEmpty(target)){
			if(tokensByUser.containsKey(target.toLowerCase()))
				api.setValue("AccessToken", tokensByUser.get(target.toLowerCase()).toString());
			else{
				// For example, "123_456" is looked up as "123" in tokensById.
				if(target.indexOf('_') > -1)  //Trim everything from the first '_'
					target = target.substring(0, target.indexOf('_'));
				if(tokensById.containsKey(target))
					api.setValue("AccessToken", tokensById.get(target).toString());

			}
		}

	}
	
	
	private void refreshTokens(JobContext job, FieldList api) throws AdsConfigException{
		if(cacheState(cacheExpiry).equals("old")){
			//Save settings to Restore
			String oldTarget = api.getValue("Target");
			String oldRelationType = api.getValue("RelationType");
			String oldUrl = api.getValue("URL");
			String oldFields = api.getValue("Fields");
			String oldLimit = api.getValue("Limit");
			String oldIsMarketingAPI = api.getValue("isMarketingAPI");
			
			
			// Overrides six settings so fetchRecords lists the accounts of "me"; the original
			// values are put back after paging.
			api.setValue("Fields", "username,id,access_token");
			api.setValue("RelationType", "accounts");
			api.setValue("Target", "me");
			api.setValue("Limit", "50");
			api.setValue("isMarketingAPI", "false");
			
			boolean paging = true;
			String nextPage;
			while(paging){
				FieldList[] res = ((ApiJob)job).fetchRecords(new FacebookRelationshipHandler(), api);
				nextPage = "";
				for(int i = 0; i < res.length; i++){
					FieldList fl = res[i];
					String user = fl.getValue("username");
					String userToken = fl.getValue("access_token");
					String id = fl.getValue("id");
					
					if(!StringUtils.isNullOrEmpty(userToken)){
						if(!StringUtils.isNullOrEmpty(user))
							tokensByUser.put(user.toLowerCase(), userToken);
						if(!StringUtils.isNullOrEmpty(id))
							tokensById.put(id, userToken);
					}
					// Any row carrying "Nextpage" sets the URL for the next loop pass; paging
					// stops on a pass where no row has one.
					if(!StringUtils.isNullOrEmpty(fl.getValue("Nextpage")))
						nextPage = fl.getValue("Nextpage");
				}
				
				if(nextPage.equals(""))
					paging = false;
				else
					api.setValue("URL", nextPage);
			}
			// Fetched at minute 1000, the expiry is 1060, so the cache stays valid for sixty
			// minutes.
			cacheExpiry = ((new Date()).getTime()/1000/60) + 60;
			//Restore settings
			api.setValue("Fields", oldFields);
			api.setValue("Target", oldTarget);
			api.setValue("RelationType", oldRelationType);
			api.setValue("URL", oldUrl);
			api.setValue("Limit", oldLimit);
			api.setValue("isMarketingAPI", oldIsMarketingAPI);
			
		}
	}
	
	//Cache age
	public static String cacheState(long expiry) throws AdsConfigException{
		String status = "old";
		if(expiry == 0)
			return status;
	  
		// With expiry 1060 at minute 1054, mins is 6 and the state is "new"; at minute 1055, mins
		// is 5 and it is "old".
		long mins = expiry - ((new Date()).getTime()/1000/60);
	  
		if(mins > 5)
			status = "new";
	  
		return status;
	}

	public static boolean shouldAuthenticate(String accessToken, ConnectionConfig con){
		String authenticateAsPage = con.getProperty("AuthenticateAsPage");
		String httpTestFile = con.getProperty("HTTPTestFile");
		// Requires AutoDetectPageTokens (default true), no AuthenticateAsPage and a non-empty
		// token; with a test file set, TestPageTokenRetrieval must also be true.
		return StringUtils.toBoolean(con.getProperty("AutoDetectPageTokens"), true) && StringUtils.isNullOrEmpty(authenticateAsPage) && !StringUtils.isNullOrEmpty(accessToken) && (StringUtils.isNullOrEmpty(httpTestFile) || ((ApiRequest)con).getBoolean("TestPageTokenRetrieval", false));
	  
	}
	
	@Override
	public void clear(){
		// Both tables become null, so an injection that reaches them afterwards throws a
		// NullPointerException.
		tokensById = null;
		tokensByUser = null;
	}
}
