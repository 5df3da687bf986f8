/*
 * Finds the access token for a named page. It reuses a persisted token from the connection
 * parameters when one is set and the expiry check returns new. Otherwise it lists the current
 * account's pages, following next-page links until the page is found, and stores the found token
 * and its expiry in the connection parameters. The caller's params are overwritten for the listing
 * request and put back before the token is returned.
 */
package BrateVia;

import java.util.Date;

public class PageTokenResolver {

    public String resolvePageToken(JobContext jobContext, FieldList params, String pageName) throws AdsConfigException {
        ApiRequest apiRequest = (ApiRequest) jobContext.getAttribute("connection");
        FieldList connParams = (((LanguageService) jobContext.getService("language.service")).getParams("_connection"));

        String pageAccessToken = "";
        if (!StringUtils.isEmpty(connParams.get("_persist_page_access_token")) && GraphApiParams.getPageTokenExpiry(apiRequest).equals("new")) {
            return connParams.get("_persist_page_access_token");
        }
        else {
            String relationType = params.get("RelationType");
            String target = params.get("Target");
            String urlVal = params.get("URL");
            String limitVal = params.get("Limit");

            // Points the request at the accounts relation of me, 50 per page; the four original
            // values were saved just above.
            params.set("RelationType", "accounts");
            params.set("Target", "me");
            params.set("Limit", "50");

            FieldList[] accounts = ((RequestExecutor) jobContext).executeRelation(new FacebookRelationshipHandler(), params);

            String qry = pageName.toLowerCase();

            boolean nextpage = true;
            while (nextpage) {
                String nextPageUrl = "";
                for (int i = 0; i < accounts.length; i++) {
                    FieldList account = accounts[i];
                    String name = account.get("name");
                    if (!StringUtils.isEmpty(name)) {
                        name = name.toLowerCase();
                    }

                    // Matches by id or by case-insensitive name; a later match on the same page
                    // overwrites an earlier one.
                    if (qry.equals(account.get("id")) || qry.equals(name)) {
                        // Expiry is minutes since the epoch plus 120: at 1,700,000,000,000 ms that
                        // is 28,333,333 + 120 = 28,333,453.
                        long expires = ((new Date().getTime()) / 1000) / 60;
                        expires += 120;
                        pageAccessToken = account.get("access_token");
                        connParams.set("_persist_page_access_token_expires", "" + expires);
                        connParams.set("_persist_page_access_token", pageAccessToken);
                    }

                    if (!StringUtils.isEmpty(account.get("Nextpage"))) {
                        nextPageUrl = account.get("Nextpage");
                    }
                }

                // Another page is fetched only when one was linked and no token has been found
                // yet.
                if (!nextPageUrl.equals("") && StringUtils.isEmpty(pageAccessToken)) {
                    params.set("URL", nextPageUrl);
                    accounts = ((RequestExecutor) jobContext).executeRelation(new FacebookRelationshipHandler(), params);
                    continue;
                }
                nextpage = false;
            }

            if (StringUtils.isEmpty(pageAccessToken)) {
                throw ApiErrors.create("Unable to authenticate as {0}. It is not authorized for use by the current account or Facebook app.", new Object[]{pageName});
            }

            params.set("Target", target);
            params.set("RelationType", relationType);
            params.set("URL", urlVal);
            params.set("Limit", limitVal);

            return pageAccessToken;
        }

    }

}
