package BrateVia;

/**
 * Resets OAuth state and session transports, logging per-transport failures, and always reports
 * status 0.
 */
public class CredentialsResetHandler extends BaseMetaQuery {

    /**
     * Resets the OAuth state and the transport sessions when credentials change.
     *
     */
    @Override
    public QueryResult runQuery() throws Exception {
        OAuthSettings oauthSettings = context.getOAuthSettings();

        // clear session before making call
        OAuthClient oauth = ((ApiRequest)request).getOAuth();
        //force a reset on the oauth for the new user
        if (oauth != null){
            // Token reset wins over session reset, and nothing is reset when the request has no
            // OAuth client.
            if (oauthSettings.isTokenReset() )
                oauth.resetToken();
            else if (oauthSettings.isSessionReset()){
                oauth.clearSession();
            }
        }
        
        // Transport sessions are reset only when the reset scope matches CREDENTIALS.
        if( StringUtil.sameText(oauthSettings.getResetScope(), "CREDENTIALS")){
            // clear session before making call
            
            //reset session
            for(Transport xport = firstTransport(); xport != null; xport  = xport.next()){
                if (xport instanceof SessionTransport){
                    // A failure on one transport is logged at level 2 and the loop moves on to the
                    // next transport.
                    try{
                        ((SessionTransport) xport).resetSession();
                        // only need to clear user session for a session based oauth
                        if (oauth != null && oauth instanceof SessionOAuthClient){
                            // This runs once for each session transport, so a session-based client
                            // may be cleared more than once.
                            oauth.clearSession();
                        }
                    }catch(Exception e){
                        session.log(2, LogCategory.DEFAULT, Messages.format("Parameter: {0}", new Object[]{"ResetOAuth failed. Error:" + StringUtil.errorText(e)}));
                    }
                }
            }
        }
        return new ResultBuilder(session, null).setStatus(0).build();
    }

}
