/*
 * Runs a DELETE for one row: it fills the request parameters, checks for an OAuth access token and
 * any required target, takes the id from the query's WHERE clause and sends the request. Only a
 * reply of exactly {"success":true} counts as success, after which the data path is chosen, the
 * result processed and the operation marked completed. A failure that isIgnorablePermissionError
 * accepts ends the call quietly without completion.
 */
package BrateVia;

/**
 * Represents a DELETE REST operation
 */
public class DeleteOperation extends RestOperation implements ExecutableOperation, HandlerContainer {

    @Override
    public String configureSensitiveAttributes() {
        return "";
    }

    @Override
    public void execute(RequestContext requestContext) throws AdsConfigException {
        initialize(requestContext);

        this.params.put("Method", "DELETE");

        if (OAuthSupport.isEnabled(this.oauthSettings)) {
            OAuthSupport.applySettings(tableConfig, this.oauthSettings, this.params);
        }

        // Validation and the token check come before the id lookup, so a missing token is reported
        // ahead of a missing id.
        this.validate();

        checkAccessTokenAndTarget();

        // Retrieve the resolved ID

        String id = null;

        // The query or its WHERE clause may be absent; id then stays null and the check below
        // throws.
        if ((queryContext.getQuery() != null) && (queryContext.getQuery().getWhere() != null)) {
            id = ConfigReader.getColumnValue(queryContext.getQuery().getWhere(), "id");
        }

        if (StringUtils.isNullOrEmpty(id) == true) {
            throw ApiErrors.create(ErrorCategory.DATA_SOURCE, 393218, "The column {0} must be specified.", "id");
        }

        this.params.put("ID", id);
        this.params.put("opname", "DeleteOperation");

        // ReflectId defaults to false, so the id is echoed into the result only when requested.
        boolean reflectId = StringUtils.toBoolean(requestContext.getValue("ReflectId"), false);

        // Map the ID to the result, unless the disable flag has been set.
        if ((StringUtils.isNullOrEmpty(id) == false) && (reflectId == true)) {
            resultValues.put("id", id);
        }

        // Compute the path.
        String basePath = getBasePath(params);
        basePath += StringUtils.encode(this.params.get("id"));

        // Add the security parameters to the path parameters
        String path = appendSecurityParameters(params, basePath);

        applyParameter("ID", params, "DELETE");
        applyParameter("AccessToken", params, "DELETE");

        // Create the transfer request
        TransferRequest transferRequest = new TransferRequest(params, ConfigReader.getSettings(requestContext));

        transferRequest.setPath(path);

        try {

            // Execute the delete
            String response = sendRequest(params, transferRequest, null);

            // A failed reply on the "likes" table throws an unlike message first; other tables
            // reach the generic delete error below. Whitespace is trimmed only at the ends, so any
            // other body counts as failure.
            if (response.trim().equals("{\"success\":true}") == false) {
                if (queryContext.getTable().getName().toLowerCase().equals("likes") == true) {
                    throw ApiErrors.create("Error attempting to unlike the target {0}. {1}", this.params.get("target"), response);
                }
            }

            if (response.trim().equals("{\"success\":true}") == false) {
                throw ApiErrors.create("Error attempting to delete Id {0}. {1}", this.params.get("id"), response);
            }

            // CustomConversions results are read from a nested path; every other table is read
            // from the JSON root.
            if (StringUtils.equalsIgnoreCase(queryContext.getTable().getName(), "CustomConversions")) {
                this.dataPath = "/json/data[0]/customconversions/data";
            } else {
                this.dataPath = "/json";
            }

            processResult(requestContext, true);
        }
        catch (Exception e) {
            // Report the error but do not return an exception.
            if (!isIgnorablePermissionError(this.params, e)) {
                throw e;
            }
            // Returning here skips setCompleted, so an ignored permission error leaves the
            // operation not completed.
            return;
        }

        setCompleted(true);
    }

    /**
     * Checks that an OAuth access token is set and, when the table requires
     * a target, that a target is set.
     *
     * @throws ApiException
     */
    private void checkAccessTokenAndTarget() throws AdsConfigException {

        // A target is required only when the property is exactly "true" in lower case; absent or
        // any other value requires none.
        String targetRequired = "";

        if (StringUtils.isNullOrEmpty(tableConfig.getProperty( "targetrequired" )) == false) {
            targetRequired = tableConfig.getProperty( "targetrequired" );
        }

        if (StringUtils.isNullOrEmpty(OAuthSupport.getOAuthAccessToken(this.oauthSettings)) == true) {
            throw ApiErrors.create(ErrorCategory.OAUTH, 196611, "The OAuth Access Token must be specified to perform this operation.");
        }

        if ((targetRequired.equals("true") == true) && (StringUtils.isNullOrEmpty(this.target) == true)) {
            throw ApiErrors.create("A target must be specified to perform this operation.");
        }
    }

    @Override
    public void addHandler(RequestParams handler) throws AdsConfigException {
        handlers.add(handler);
    }
}
