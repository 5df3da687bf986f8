package BrateVia;

public class CredentialsResetHandler extends BaseMetaQuery {

    /**
     * Resets the OAuth state and the transport sessions when credentials change.
     *
     */
    @Override
    public QueryResult runQuery() throws Exception {
        OAuthSettings ss = context.getOAuthSettings();

        // clear session before making call
        OAuthClient oauth = ((ApiRequest)request).getOAuth();
        //force a reset on the oauth for the new user
        if (oauth != null){
            if (ss.isTokenReset() )
                oauth.resetToken();
            else if (ss.isSessionReset()){
                oauth.clearSession();
            }
        }
        
        if( StringUtil.sameText(ss.getResetScope(), "CREDENTIALS")){
            // clear session before making call
            
            //reset session
            for(Transport xport = firstTransport(); xport != null; xport  = xport.next()){
                if (xport instanceof SessionTransport){
                    try{
                        ((SessionTransport) xport).resetSession();
                        // only need to clear user session for a session based oauth
                        if (oauth != null && oauth instanceof SessionOAuthClient){
                            oauth.clearSession();
                        }
                    }catch(Exception e){
                        session.log(2, LogCategory.DEFAULT, Messages.format("Parameter: {0}", new Object[]{"ResetOAuth failed. Error:" + StringUtil.errorText(e)}));
                    }
                }
            }
        }
        ResultBuilder odata = new ResultBuilder(session, null);
        return odata.setStatus(0).build();
    }

}
